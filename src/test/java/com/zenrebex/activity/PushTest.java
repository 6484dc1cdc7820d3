/*
 * Simulates push delivery: gcmIntent builds a RECEIVE broadcast with sender and message extras,
 * deliver sends it, idles the main looper so the receiver runs, then runs any service the receiver
 * started by hand, since Robolectric only records startService. The notification manager's shadow
 * is returned for the tests to read what was posted. The tests check that only a message from the
 * configured sender with non-blank text produces a notification, and that tapping it opens home
 * with that text in a dialog.
 */
package com.zenrebex.activity;

import com.zenrebex.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import static com.zenrebex.AppHarness.app;
import static com.zenrebex.AppHarness.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Intent gcmIntent(String from, String message) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.zenrebex")
                .putExtra("from", from).putExtra("message", message);
    }

    /** Delivers the broadcast as the system would, then runs the service it started. */
    private ShadowNotificationManager deliver(Intent intent) {
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the receiver started no service, as for a message from another sender.
        Intent started = shadowOf(app()).getNextStartedService();
        if (started != null) {
            assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
            GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
            // onHandleIntent is called directly so the service's work finishes on the test thread
            // before the notifications are read.
            service.onHandleIntent(started);
        }
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void messageFromTheSenderShowsANotificationThatOpensHome() throws Exception {
        ShadowNotificationManager notifications = deliver(gcmIntent(string(R.string.gcm_senderid), "Clean-up at 5 pm"));
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Clean-up at 5 pm", shadowOf(notification).getContentText());

        // The intent saved in the notification's PendingIntent is the one a tap would start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityHome.class.getName(), open.getComponent().getClassName());
        // Home built from that intent must show the message text in an alert dialog.
        Robolectric.buildActivity(ActivityHome.class, open).setup();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Clean-up at 5 pm", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void otherSenderOrBlankOrMissingTextShowsNone() {
        // Sender "999" is not the configured sender id, so no service is started at all.
        assertEquals(0, deliver(gcmIntent("999", "not ours")).size());
        assertNull(shadowOf(app()).getNextStartedService());
        // Whitespace-only and absent message text post no notification either.
        assertEquals(0, deliver(gcmIntent(string(R.string.gcm_senderid), "   ")).size());
        assertEquals(0, deliver(gcmIntent(string(R.string.gcm_senderid), null)).size());
    }
}
