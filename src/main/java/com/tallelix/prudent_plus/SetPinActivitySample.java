/*
 * When the PIN library reports a chosen PIN, passes it through SoapClient.encryptSafely and stores
 * the result under "pin" in the preferences held by PinActivity, then closes.
 */
package com.tallelix.prudent_plus;

import android.content.SharedPreferences;

import com.tallelix.prudent_plus.network.SoapClient;
import com.manusunny.pinlock.SetPinActivity;

public class SetPinActivitySample extends SetPinActivity {

    @Override
    public void onPinSet(String pin) {
        SoapClient client = new SoapClient("");
        final String pinHash = client.encryptSafely(pin);

        SharedPreferences.Editor editor = PinActivity.prefs.edit();
        editor.putString("pin", pinHash);
        // commit writes synchronously, so the stored value is in place before finish.
        editor.commit();

        // Reports RESULT_CANCELED to the caller even after a PIN has been stored.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
