/*
 * Turns an incoming push message intent into a system notification on the IntentService worker
 * thread. onHandleIntent copies the payload, notification type, client id, policy holder id and
 * url extras into fields, and the two show methods then read them, so onHandleIntent must fill
 * them before either is called. For "gcm" messages it waits, then posts either a plain big-text
 * notification or, when downloadBitmap returns an image for the url, a big-picture one. Both paths
 * use a notification channel on Android O and later, attach a PendingIntent that opens
 * LoginActivity, and post under a random id. The wakeful intent is released in the finally block
 * whatever happens.
 */
package com.tallelix.prudent_plus.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.LoginActivity;
import com.tallelix.prudent_plus.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import com.tallelix.prudent_plus.utils.FileUtils;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

public class GcmIntentService extends IntentService {


    /**
     * Filled from the message extras by onHandleIntent, together with clientId and polHolderId;
     * only showTextNotification forwards these three to LoginActivity.
     */
    String notificationType;
    String clientId, polHolderId;
    /**
     * Holds the id of the most recently posted notification. Each post replaces it with a fresh
     * random value, so earlier notifications stay on screen.
     */
    public static int notificationId = 1;
    String payload;

    /**
     * Set by onHandleIntent from downloadBitmap. showNotification uses big-picture style when it
     * is non-null and big-text style otherwise.
     */
    Bitmap largeIcon;
    String url;
    private NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;

    String label = "tets";
    /**
     * Assigned in createNotificationChannel, which has to run before the Android O and later
     * builders read it.
     */
    String channelId;
    CharSequence channelName;
    int channelImportance;

    public GcmIntentService() {
        super("GcmIntentService");
    }
    @SuppressLint("NewApi")
    @Override
    protected void onHandleIntent(final Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            payload = extras.getString("payload", "");
            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                System.out.println("displaymessage= " + payload);

            // Reduces any markup in the payload to plain text, so "<b>Due</b> today" becomes "Due
            // today".
            payload = Html.fromHtml(payload).toString();
            notificationType = extras.getString("Notification_Type",
                    "A");
            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                System.out.println("notification_type" + notificationType);

            clientId = extras.getString("Client_id", "");
            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                System.out.println("ClientID= " + clientId);
            polHolderId = extras.getString("ph_id", "");
            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                System.out.println("Polholderid=" + polHolderId);

            url = extras.getString("url", "");



            // Only messages of type "gcm" that carry extras lead to a notification. Any other type
            // is dropped after the extras have been read.
            String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);


            if (!extras.isEmpty()) {
                if ("gcm".equals(messageType)) {
                    // Blocks this worker thread for about 25 seconds (5 × 5000 ms) before posting,
                    // and later intents queue behind it. An interrupt only cuts short the current
                    // 5-second sleep, and the loop then carries on.
                    for (int i = 0; i < 5; i++) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                        }

                    }
                    // A url without "http", including the empty default, skips the download. A
                    // download that fails or does not decode to an image also falls back to the
                    // text notification.
                    if (!url.contains("http") && !url.contains("https")) {
                        showTextNotification("" + payload, intent);
                    } else {
                        largeIcon = downloadBitmap(url);
                        if (largeIcon != null) {
                            showNotification("" + payload, intent);
                        } else
                            showTextNotification("" + payload, intent);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as an intent with no extras, is printed and no notification is
            // posted.
            e.printStackTrace();
        } finally {
            // Runs even after an exception, so the wake lock that the receiver holds for this
            // intent is released on every path.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Shows a text notification that opens LoginActivity with the
     * notification type, client id and policy holder id.
     **/
    private void showTextNotification(String message, Intent intent2) {
        // Both branches set notificationManager, which notify below depends on. On O and later,
        // createNotificationChannel also sets channelId for the builder.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            createNotificationChannel();
        } else {
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Intent i1 = new Intent(this, LoginActivity.class);
        i1.putExtra("from", "fromprudent");
        i1.putExtra("Notification_Type", notificationType);
        i1.putExtra("Client_id", clientId);
        i1.putExtra("Polholderid", polHolderId);

        // CLEAR_TOP finishes any activities above an existing LoginActivity. SINGLE_TOP hands this
        // intent to that instance when it is on top, instead of creating a new one.
        i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A random request code gives each text notification its own PendingIntent and extras.
        PendingIntent intent = PendingIntent.getActivity(this, Integer.parseInt(generateNotificationId()), i1,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {

                notificationBuilder = new NotificationCompat.Builder(this,channelId)
                .setSmallIcon(R.mipmap.prudentplusl_icon)
                .setContentTitle("Prudent")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message).setAutoCancel(true);
            notificationBuilder.setContentIntent(intent);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.prudentplusl_icon)
                    .setContentTitle("Prudent")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message).setAutoCancel(true);
            notificationBuilder.setContentIntent(intent);
        }

        // A fresh random id posts a separate notification instead of replacing the previous one.
        notificationId = Integer.parseInt(generateNotificationId());
        notificationManager.notify(notificationId, notificationBuilder.build());

        GcmBroadcastReceiver.completeWakefulIntent(intent2);

    }

    public void createNotificationChannel() {

        // Every notification shares this one fixed channel. Creating a channel whose id already
        // exists does not change its importance.
        channelId ="Channel_1";
        channelName = "Channel Name";
        // The channel is only created on API 26 and later, where this test is true, so a created
        // channel always gets IMPORTANCE_HIGH.
        if(Build.VERSION.SDK_INT>=24)
            channelImportance = NotificationManager.IMPORTANCE_HIGH;
        else channelImportance =NotificationManager.IMPORTANCE_DEFAULT;

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, channelImportance);

            // Register the channel with the system
           notificationManager = (NotificationManager) this.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * prepares for the basic notification layout. i.e. setting title,
     * big picture or big text with the message, and finalizing it
     **/
    public void showNotification(String message, Intent intent2) {
        BitmapFactory.decodeResource(getResources(),
                R.mipmap.prudentplusl_icon);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            createNotificationChannel();
        } else {
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
             // The message itself serves as the collapsed title here; no separate content title is
             // set.
             notificationBuilder = new NotificationCompat.Builder(this,channelId).setAutoCancel(true)
                            .setContentTitle("" + message)
                            .setSmallIcon(R.mipmap.prudentplusl_icon);
                    }
        else{
            notificationBuilder = new NotificationCompat.Builder(this).setAutoCancel(true)
                    .setContentTitle("" + message)
                    .setSmallIcon(R.mipmap.prudentplusl_icon);
        }
        // Only the big-picture branch shows the downloaded image. The big-text branch also sets
        // the content text and a fixed summary line.
        if (largeIcon != null) {
            NotificationCompat.BigPictureStyle nStyle = new NotificationCompat.BigPictureStyle();
            nStyle.bigPicture(largeIcon); // pass the bitmap image into big picture..
            nStyle.setBigContentTitle(message);
            notificationBuilder.setStyle(nStyle);
        } else {
            NotificationCompat.BigTextStyle nStyle_nLarge = new NotificationCompat.BigTextStyle();
            nStyle_nLarge.bigText(message);
            nStyle_nLarge.setBigContentTitle(message);
            nStyle_nLarge.setSummaryText("By: Prudent");
            notificationBuilder.setStyle(nStyle_nLarge)
                    .setContentText(message);
        }

        // This intent carries only the "from" extra and uses CLEAR_TOP alone. Unlike the text
        // path, it does not forward the type or the ids.
        Intent notificationIntent = new Intent(getApplicationContext(),
                LoginActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("from", "fromprudent");
        // A random request code with FLAG_UPDATE_CURRENT gives this notification its own
        // PendingIntent carrying the extras set above.
        PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                Integer.parseInt(generateNotificationId()),
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(contentIntent);
        notificationId = Integer.parseInt(generateNotificationId());
        notificationManager.notify(notificationId,
                notificationBuilder.build());


        GcmBroadcastReceiver.completeWakefulIntent(intent2);
    }

    /**
     * BigInteger with 31 random bits gives a non-negative value that fits in an int; a repeated id
     * would replace the notification already using it, but that is unlikely.
     */
    public String generateNotificationId() {
        return new BigInteger(31, new SecureRandom()).toString();
    }


    /**
     * Returns the decoded image, or null. It returns null when the url is malformed, when
     * connecting or reading throws an IOException, or when BitmapFactory cannot decode the bytes.
     * The finally block closes the stream and disconnects on every path, including after a
     * successful return.
     */
    public Bitmap downloadBitmap(String url) {

        HttpURLConnection connection = null;
        InputStream input = null;

        try {
            URL url2 = new URL(url);
            connection = (HttpURLConnection) url2.openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(input);
            if (connection != null)
                connection.disconnect();
        }

        return null;
    }


}
