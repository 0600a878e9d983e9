package com.tallelix.prudent_plus.enrollment.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.model.Beneficiary;
import com.tallelix.prudent_plus.enrollment.parse.MemberDaysLeftParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TopUpDetailsAdapterTest {

    @Test
    public void theIncludeBoxWritesIntoTheMemberUnlessItIsLockedAndToppedUp() throws Exception {
        JSONObject self = new JSONObject().put("oh_id", "O-1").put("im_id", "I-1").put("beneficiary", "Asha Rao")
                .put("DOB", "01/01/1985").put("Relation", "Self").put("gender", "F").put("Days_left", "12")
                .put("pmb_id", "P-1").put("is_Enable", "True").put("TopupFlg", "N");
        JSONObject spouse = new JSONObject(self.toString()).put("beneficiary", "Ravi Rao").put("Relation", "Spouse")
                .put("is_Enable", "False").put("TopupFlg", "Y");
        ArrayList<Beneficiary> members = new MemberDaysLeftParser().parseBeneficiaries(
                new JSONObject().put("Member1", self).put("Member2", spouse));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TopUpDetailsAdapter adapter = new TopUpDetailsAdapter(members, host, "ES");

        View open = adapter.getView(0, null, null);
        View locked = adapter.getView(1, null, null);
        assertEquals("Ravi Rao", ((TextView) locked.findViewById(R.id.tvinsuredname)).getText().toString());
        CheckBox openBox = open.findViewById(R.id.checkboxinclude);
        CheckBox lockedBox = locked.findViewById(R.id.checkboxinclude);
        assertFalse(openBox.isChecked());
        assertFalse(members.get(0).isIncluded());
        assertTrue(lockedBox.isChecked());
        assertTrue(members.get(1).isIncluded());

        openBox.performClick();
        assertTrue(members.get(0).isIncluded());
        openBox.performClick();
        assertFalse(members.get(0).isIncluded());
        lockedBox.performClick();
        assertTrue(members.get(1).isIncluded());
    }
}
