package com.tallelix.prudent_plus.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives a GCM message (action com.google.android.c2dm.intent.RECEIVE, see the manifest) and
 * hands it to GcmIntentService while holding a wake lock; GcmIntentService releases it with
 * completeWakefulIntent once the notification is posted.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName service = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
    }
}
