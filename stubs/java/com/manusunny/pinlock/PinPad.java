/*
 * Stand-in for part of the pinlock library (com.manusunny.pinlock), which no registry serves:
 * the PIN entry view its SetPinActivity and ConfirmPinActivity stand-ins share. Built in code: a
 * title, four dots for the digits entered, a message line, and a keypad (1-9, 0, delete). When
 * the fourth digit is entered the listener gets the PIN. Not part of the library's API.
 */
package com.manusunny.pinlock;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

final class PinPad extends LinearLayout {

    interface Listener {
        void onPinEntered(String pin);
    }

    static final int PIN_LENGTH = 4;
    static final String DELETE_KEY = "\u2190";

    private final TextView titleView;
    private final TextView dotsView;
    private final TextView messageView;
    private final StringBuilder entered = new StringBuilder();
    private Listener listener;

    PinPad(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(24);
        setPadding(pad, pad, pad, pad);

        titleView = label(context, 20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        dotsView = label(context, 32);
        messageView = label(context, 14);
        messageView.setTextColor(Color.RED);
        addView(titleView);
        addView(dotsView);
        addView(messageView);

        String[][] rows = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", DELETE_KEY}};
        for (String[] row : rows) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (String key : row) {
                LayoutParams params = new LayoutParams(0, dp(64), 1f);
                if (key.isEmpty()) {
                    line.addView(new View(context), params);
                } else {
                    line.addView(keyButton(context, key), params);
                }
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        showDots();
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    void showMessage(CharSequence message) {
        messageView.setText(message);
    }

    /** Forgets the digits entered so far. */
    void clear() {
        entered.setLength(0);
        showDots();
    }

    private void press(String key) {
        if (DELETE_KEY.equals(key)) {
            if (entered.length() > 0) {
                entered.setLength(entered.length() - 1);
            }
            showDots();
            return;
        }
        if (entered.length() >= PIN_LENGTH) {
            return;
        }
        messageView.setText("");
        entered.append(key);
        showDots();
        if (entered.length() == PIN_LENGTH && listener != null) {
            listener.onPinEntered(entered.toString());
        }
    }

    private void showDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < PIN_LENGTH; i++) {
            if (i > 0) {
                dots.append(' ');
            }
            dots.append(i < entered.length() ? '\u25CF' : '\u25CB');
        }
        dotsView.setText(dots);
    }

    private Button keyButton(Context context, final String key) {
        Button button = new Button(context);
        button.setText(key);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        button.setContentDescription(DELETE_KEY.equals(key) ? "Delete" : key);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                press(key);
            }
        });
        return button;
    }

    private TextView label(Context context, int sp) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setPadding(0, dp(8), 0, dp(8));
        return view;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
