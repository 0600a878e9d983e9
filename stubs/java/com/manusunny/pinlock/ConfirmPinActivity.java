/*
 * Stand-in for the pinlock library's ConfirmPinActivity (com.manusunny.pinlock), which no
 * registry serves: a screen that asks for the 4-digit PIN and checks it with isPinCorrect(pin),
 * which the app's subclass (ConfirmPinActivitySample) answers. A correct PIN finishes the screen;
 * a wrong one shows a message and clears the entry. "Forgot PIN?" calls onForgotPin(). The
 * results follow what its callers (PinActivity, request codes 2 and 6; DemoActivity) read: 0
 * when the PIN was right, 1 when the user backed out.
 */
package com.manusunny.pinlock;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public abstract class ConfirmPinActivity extends Activity {

    private static final int RESULT_PIN_CORRECT = 0;
    private static final int RESULT_PIN_CANCELLED = 1;

    private PinPad pinPad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_PIN_CANCELLED);

        pinPad = new PinPad(this);
        pinPad.setTitle("Enter your PIN");
        pinPad.setListener(new PinPad.Listener() {
            @Override
            public void onPinEntered(String pin) {
                pinEntered(pin);
            }
        });

        Button forgotButton = new Button(this);
        forgotButton.setText("Forgot PIN?");
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForgotPin();
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(pinPad, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(forgotButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void pinEntered(String pin) {
        if (isPinCorrect(pin)) {
            setResult(RESULT_PIN_CORRECT);
            finish();
        } else {
            pinPad.clear();
            pinPad.showMessage("Wrong PIN. Please try again.");
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_PIN_CANCELLED);
        super.onBackPressed();
    }

    /** Answers whether the PIN entered is the user's PIN. */
    public abstract boolean isPinCorrect(String pin);

    /** Called when the user taps "Forgot PIN?". */
    public abstract void onForgotPin();
}
