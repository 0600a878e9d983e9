package com.tallelix.prudent_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.tallelix.prudent_plus.network.SoapClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    private static void press(Activity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            find(screen.getWindow().getDecorView(), String.valueOf(digit)).performClick();
        }
    }

    private static View find(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPinSetTwiceIsStoredEncryptedAndOnlyItOpensTheLock() {
        Robolectric.buildActivity(DemoActivity.class).create(); // the app's key
        Robolectric.buildActivity(PinActivity.class, new Intent().putExtra("from", "fromprudent")).setup();

        Activity setPin = Robolectric.buildActivity(SetPinActivitySample.class).setup().get();
        press(setPin, "2580");
        press(setPin, "2580");
        assertTrue(setPin.isFinishing());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PinLockPrefs", 0);
        String stored = prefs.getString("pin", "");
        assertNotEquals("2580", stored);
        assertEquals("2580", new SoapClient("").decryptSafely(stored));

        Activity confirm = Robolectric.buildActivity(ConfirmPinActivitySample.class).setup().get();
        press(confirm, "1111");
        assertFalse(confirm.isFinishing());
        press(confirm, "2580");
        assertTrue(confirm.isFinishing());
        assertEquals(0, shadowOf(confirm).getResultCode());
    }

    @Test
    public void theHorizontalListShowsOneViewPerItem() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HorizontalListView list = new HorizontalListView(host, null);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(host, android.R.layout.simple_list_item_1,
                new java.util.ArrayList<>(Arrays.asList("front", "back")));
        list.setAdapter(adapter);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals(2, row.getChildCount());
        assertEquals("back", ((TextView) row.getChildAt(1)).getText().toString());
        adapter.add("side");
        assertEquals(3, row.getChildCount());
    }
}
