/*
 * Turns incoming Google Cloud Messaging intents into a status-bar notification, running each
 * intent on the IntentService worker thread. onHandleIntent reads the message type and the extras;
 * only a regular message calls sendNotification, while send errors, deleted-message notices and
 * unknown types are dropped. sendNotification builds a notification whose title is the message
 * text and which opens MJGameActivity when tapped. Every intent ends with completeWakefulIntent,
 * whichever branch it took.
 */
package com.ralvilor.mahjong;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.vizorapps.mahjong.R;

public class GcmIntentService extends IntentService {
    /**
     * Every notification is posted under this single id, so a new message replaces the one already
     * shown instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; only regular GCM messages
             * produce a notification, everything else is ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Starts empty so a message without a "message" extra still posts a notification,
                // just with an empty title.
                String msgText = "";

                if (extras.containsKey("message")) {
                    msgText = extras.getString("message");
                }
                sendNotification(msgText);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private NotificationManager mNotificationManager;

    private void sendNotification(String msg) {

        // The manager is looked up again on every call and stored in the field, which nothing else
        // reads.
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this, MJGameActivity.class);
        // Request code 0 and no flags, so each notification gets the same PendingIntent, which
        // launches the game activity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Bitmap largeIconRes = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.icon);
        Uri soundUri = Uri.parse("file:///android_assets/sounds/Quest Notification.mp3");


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon_notif)
                        .setContentTitle(msg)
                        .setLargeIcon(largeIconRes)
                        .setContentText("Mahjong Treasure Quest")
                        .setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

    }
}
