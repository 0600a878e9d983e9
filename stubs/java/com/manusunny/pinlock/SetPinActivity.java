/*
 * Stand-in for the pinlock library's SetPinActivity (com.manusunny.pinlock), which no registry
 * serves: a screen that asks for a new 4-digit PIN twice and, when both entries match, calls
 * onPinSet(pin), which the app's subclass (SetPinActivitySample) uses to keep the PIN, set the
 * result and finish. When they differ it says so and starts over. The results follow what its
 * callers (PinActivity, DemoActivity, request code 0) read: 0 when the PIN was set, 1 when the
 * user backed out.
 */
package com.manusunny.pinlock;

import android.app.Activity;
import android.os.Bundle;

public abstract class SetPinActivity extends Activity {

    private static final int RESULT_PIN_SET = 0;
    private static final int RESULT_PIN_CANCELLED = 1;

    private static final String TITLE_FIRST = "Set a 4-digit PIN";
    private static final String TITLE_AGAIN = "Enter the PIN again";

    private PinPad pinPad;
    private String firstPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_PIN_CANCELLED);
        pinPad = new PinPad(this);
        pinPad.setTitle(TITLE_FIRST);
        pinPad.setListener(new PinPad.Listener() {
            @Override
            public void onPinEntered(String pin) {
                pinEntered(pin);
            }
        });
        setContentView(pinPad);
    }

    private void pinEntered(String pin) {
        if (firstPin == null) {
            firstPin = pin;
            pinPad.clear();
            pinPad.setTitle(TITLE_AGAIN);
        } else if (firstPin.equals(pin)) {
            firstPin = null;
            setResult(RESULT_PIN_SET);
            onPinSet(pin);
        } else {
            firstPin = null;
            pinPad.clear();
            pinPad.setTitle(TITLE_FIRST);
            pinPad.showMessage("The PINs did not match. Please start again.");
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_PIN_CANCELLED);
        super.onBackPressed();
    }

    /** Called once the same PIN has been entered twice. */
    public abstract void onPinSet(String pin);
}
