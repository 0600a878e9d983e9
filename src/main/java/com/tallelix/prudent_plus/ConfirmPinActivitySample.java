/*
 * Checks an entered PIN against the encrypted one kept in PinActivity.prefs, decrypting it once at
 * creation, and writes lock flags on every check.
 */
package com.tallelix.prudent_plus;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.tallelix.prudent_plus.network.SoapClient;
import com.manusunny.pinlock.ConfirmPinActivity;

/**
 * A Sample Pin Activity
 */
public class ConfirmPinActivitySample extends ConfirmPinActivity {

    private String mSavedPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedPin = PinActivity.prefs.getString("pin", "");
        SoapClient soapClient = new SoapClient("");
        // Decrypted once here; isPinCorrect compares against this plain value.
        mSavedPin = soapClient.decryptSafely(mSavedPin);
    }

    @Override
    public boolean isPinCorrect(String pin) {
        boolean matches = pin.equals(mSavedPin);
        // Both lock flags are set to "Y" and committed synchronously on every attempt, matching or
        // not; only a match rewrites the stored PIN, re-encrypted.
        SharedPreferences.Editor editor = PinActivity.prefs.edit();
        if (matches) {
            SoapClient soapClient = new SoapClient("");
            editor.putString("pin", soapClient.encryptSafely(pin));
        }
        editor.putString("strApplockflag", "Y");
        editor.putString("strCustomlockflag", "Y");
        editor.commit();
        return matches;
    }

    @Override
    public void onForgotPin() {
        Toast.makeText(this, "Sorry. Not Implemented", Toast.LENGTH_SHORT).show();
    }
}
