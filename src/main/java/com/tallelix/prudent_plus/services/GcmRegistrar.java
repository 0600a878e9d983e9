package com.tallelix.prudent_plus.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the app with GoogleCloudMessaging for one sender id and hands the registration id
 * back to its listener on the main thread. The id is kept in private preferences with the sender
 * id and the app's version code: while both are unchanged the kept id is handed back at once
 * (isNewRegistrationId false); otherwise the app registers again on a background thread and the
 * new id is kept and handed back (isNewRegistrationId true). If registration fails the listener
 * is not called, and the caller keeps whatever id it had ("" at first).
 */
public class GcmRegistrar {

    private static final String TAG = "GcmRegistrar";
    private static final String PREFS = "gcm_registration";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_SENDER_ID = "sender_id";
    private static final String KEY_APP_VERSION = "app_version";

    public interface RegistrationListener {
        void onRegistered(String registrationId, boolean isNewRegistrationId);
    }

    private final Context context;
    private final String senderId;

    public GcmRegistrar(Context context, String senderId) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        this.senderId = senderId;
    }

    public void register(final RegistrationListener listener) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final int appVersion = appVersion();
        String keptId = prefs.getString(KEY_REGISTRATION_ID, "");
        if (!keptId.isEmpty()
                && senderId.equals(prefs.getString(KEY_SENDER_ID, null))
                && prefs.getInt(KEY_APP_VERSION, Integer.MIN_VALUE) == appVersion) {
            listener.onRegistered(keptId, false);
            return;
        }

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread("GcmRegistrar") {
            @Override
            public void run() {
                try {
                    final String registrationId =
                            GoogleCloudMessaging.getInstance(context).register(senderId);
                    prefs.edit()
                            .putString(KEY_REGISTRATION_ID, registrationId)
                            .putString(KEY_SENDER_ID, senderId)
                            .putInt(KEY_APP_VERSION, appVersion)
                            .commit();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRegistered(registrationId, true);
                        }
                    });
                } catch (IOException e) {
                    Log.e(TAG, "GCM registration failed: " + e.getMessage());
                }
            }
        }.start();
    }

    private int appVersion() {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
