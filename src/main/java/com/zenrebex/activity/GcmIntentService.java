/*
 * Handles each GCM intent on the IntentService worker thread. Ordinary messages with a non-blank
 * "message" extra become a status-bar notification, and then the wake lock taken by
 * GcmBroadcastReceiver is released. Every notification uses id 1, so a new message replaces the
 * one still shown. Tapping it opens ActivityHome with the text in the "Message" extra.
 */
package com.zenrebex.activity;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zenrebex.R;

/**
 * * <p> This is a subclass of {@link IntentService} Class, that creates notification related to GCM.
 * The intent sent by the receiver is received here and handled accordingly for the status bar notification.</p>
 */
public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    private void showNotification(String notificationMsg) {

        // Before KitKat the launcher icon is used as the small icon.
        int smallIcon = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? R.mipmap.ic_launcher : R.drawable.ic_notification;
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context
                .NOTIFICATION_SERVICE);


        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // Taking the request code from the current time, cast to int, gives each notification its
        // own PendingIntent instead of updating a shared one.
        int mRequestCode = (int) System.currentTimeMillis();

        PendingIntent mPendingIntent;
        Intent mNotificationIntent = new Intent(this, ActivityHome.class)
                .putExtra("Message", notificationMsg)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        mPendingIntent = PendingIntent.getActivity(this, mRequestCode,
                mNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(smallIcon)
                .setLargeIcon(largeIcon)
                .setColor(getResources().getColor(R.color.nav_main_header_color))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMsg))
                .setContentText(notificationMsg)
                .setAutoCancel(true);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

        mBuilder.setContentIntent(mPendingIntent);
        mNotifyMgr.notify(1, mBuilder.build());
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        String from = extras.getString("from");

        if (!extras.isEmpty()) {
            // Messages from "google.com/iid" are skipped, and only the plain message type can
            // produce a notification.
            if (!from.equals("google.com/iid")
                    && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                String msg = extras.getString("message");
                // Null or whitespace-only text is dropped, so no empty notification appears.
                if (msg != null && msg.trim().length() > 0) {
                    showNotification(msg);
                }
            }
        }

        // Runs on every path, so the wake lock is released even when no notification is shown.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
