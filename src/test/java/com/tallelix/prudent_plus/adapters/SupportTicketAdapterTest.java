package com.tallelix.prudent_plus.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tallelix.prudent_plus.CommunicationDetails_Activity_support;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.CommunicationItem2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SupportTicketAdapterTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowTheirTicketsOpenTheThreadAndTheSearchNarrowsThem() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SupportTicketAdapter adapter = new SupportTicketAdapter(host, new ArrayList<CommunicationItem2>(Arrays.asList(
                new CommunicationItem2("T-101", "Card not received", "E-card", "01/03/2024", "02/03/2024"),
                new CommunicationItem2("T-102", "Hospital missing", "Network", "05/03/2024", ""))));

        assertEquals(2, adapter.getCount());
        View second = adapter.getView(1, null, null);
        assertEquals("T-102", text(second, R.id.txtTicketNo));
        assertEquals("Network", text(second, R.id.txtcategory));
        assertEquals("05/03/2024", text(second, R.id.txtDateofreq));
        View first = adapter.getView(0, null, null);
        assertEquals("T-101", text(first, R.id.txtTicketNo));
        assertEquals("02/03/2024", text(first, R.id.txtDateofresp));

        first.performClick();
        Intent thread = shadowOf(host).getNextStartedActivity();
        assertEquals(CommunicationDetails_Activity_support.class.getName(), thread.getComponent().getClassName());
        assertEquals("fromprudent", thread.getStringExtra("from"));
        assertEquals("T-101", thread.getStringExtra("ComId"));

        adapter.filter("HOSPITAL");
        assertEquals(1, adapter.getCount());
        assertEquals("T-102", text(adapter.getView(0, null, null), R.id.txtTicketNo));
        adapter.filter("");
        assertEquals(2, adapter.getCount());
    }
}
