/*
 * Handles a push message delivered through a wakeful broadcast. If the intent carries a "message"
 * string, the service shows it in a notification with a custom layout, and it then releases the
 * wake lock taken by GcmBroadcastReceiver. Every notification uses the same id, so a new message
 * replaces the one already shown.
 */
package com.prinonex.driver.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.prinonex.driver.R;
import com.prinonex.driver.activity.LoginActivity;
import com.prinonex.driver.helper.GcmBroadcastReceiver;

public class GCMNotificationIntentService extends IntentService {

    /**
     * Fixed id shared by all notifications from this service, so each new notification replaces
     * the last one instead of stacking.
     */
    public static final int notifyID = 9001;
    NotificationCompat.Builder builder;


    public GCMNotificationIntentService() {

        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        String msg = intent.getStringExtra("message");

        if (msg != null) {
            sendNotification(msg);
        }

        if (extras != null && !extras.isEmpty()) {

            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

            }
        }

        // Releases the wake lock held by the broadcast receiver that started this service. It runs
        // after the notification is posted.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(final String msg) {

        int icon = R.drawable.ic_cab_mini;

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.lyt_push_notification);
        remoteViews.setTextViewText(R.id.txt_title,"PrinoNex");
        remoteViews.setTextViewText(R.id.txt_msg,msg);

        // A tap opens the launcher screen, which takes a logged-in driver on to the home screen.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("message", msg);




        // Request code 0 with FLAG_ONE_SHOT means this pending intent can be sent only once.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);


        // Auto-cancel is off, so the notification stays in the shade after it is tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setAutoCancel(false)
                .setSmallIcon(icon);
        // The same custom view serves both the collapsed and the expanded layout.
        mBuilder.setCustomContentView(remoteViews);
        mBuilder.setCustomBigContentView(remoteViews);
        mBuilder.setContentIntent(pIntent);
        // Uses the device's default sound, vibration and light pattern.
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        notificationManager.notify(notifyID, mBuilder.build());

    }

}
