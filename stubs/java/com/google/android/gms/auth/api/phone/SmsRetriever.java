/*
 * Stand-in for Google Play services' SmsRetriever, which no registry serves: the entry point
 * VerifyOTPActivity and VerifyOTPLoginViaOTPActivity use to get an SmsRetrieverClient.
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient(context);
    }
}
