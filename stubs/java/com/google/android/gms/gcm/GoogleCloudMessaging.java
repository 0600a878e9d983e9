/*
 * Stand-in for Google Play services' GoogleCloudMessaging, which no registry serves: GCM
 * registration for services.GcmRegistrar and the message-type check in services.GcmIntentService.
 * There is no push server here, so register(senderIds) makes the registration id on the device:
 * a random token, kept in this app's private preferences and answered again for the same sender
 * ids. Messages reach the app as the broadcast the manifest's GcmBroadcastReceiver listens for
 * (action com.google.android.c2dm.intent.RECEIVE), sent by whatever plays the push server.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class GoogleCloudMessaging {

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";
    private static final String MESSAGE_TYPE_MESSAGE = "gcm";
    private static final String PREFS = "com.google.android.gms.gcm.standin";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context appContext) {
        this.context = appContext;
    }

    /** One instance per application (a host that starts a new application gets a new one). */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new GoogleCloudMessaging(appContext);
        }
        return instance;
    }

    /**
     * Registers the app for messages from the given senders and returns its registration id.
     * The id is made here and kept, so the same senders get the same id until the app's data is
     * cleared. Blocking in the real library; callers run it off the main thread.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        for (String senderId : senderIds) {
            if (senderId == null || senderId.trim().isEmpty()) {
                throw new IOException("INVALID_SENDER");
            }
        }
        String key = "registration_id:" + TextUtils.join(",", senderIds);
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String registrationId = prefs.getString(key, null);
            if (registrationId == null) {
                byte[] bytes = new byte[48];
                new SecureRandom().nextBytes(bytes);
                registrationId = Base64.encodeToString(bytes,
                        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                if (!prefs.edit().putString(key, registrationId).commit()) {
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }
            }
            return registrationId;
        }
    }

    /**
     * The type of a received GCM intent: its "message_type" extra, or "gcm" for an ordinary
     * message; null when the intent is not a GCM message at all.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
