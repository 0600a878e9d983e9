/*
 * Stand-in for Google Play services' SmsRetrieverClient, which no registry serves. The real
 * client starts listening for one incoming SMS addressed to the app and answers with a Task that
 * succeeds once listening has begun. Here nothing delivers such an SMS (the app has no receiver
 * for it either: the user types the OTP), so startSmsRetriever answers with a Task that has
 * already succeeded, and its listeners are told so on the main thread.
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class SmsRetrieverClient {

    SmsRetrieverClient(Context context) {
    }

    public Task<Void> startSmsRetriever() {
        return new SucceededTask();
    }

    /** A Task that succeeded with a null result: success listeners run, failure ones never do. */
    private static final class SucceededTask extends Task<Void> {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public Task<Void> addOnSuccessListener(final OnSuccessListener<? super Void> listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(null);
                }
            });
            return this;
        }

        @Override
        public Task<Void> addOnFailureListener(OnFailureListener listener) {
            return this;
        }
    }
}
