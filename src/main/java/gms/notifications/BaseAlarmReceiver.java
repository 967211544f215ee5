/*
 * Turns an alarm broadcast into a posted system notification, unless the app's process is in the
 * foreground. onReceive reads the id, title, text and package name from the broadcast extras. It
 * builds a notification whose tap relaunches the app's launcher activity and posts it under that
 * id. Subclasses supply the large and small icon resources and may return a custom RemoteViews
 * layout. Any runtime failure while building or posting is logged instead of rethrown.
 */
package gms.notifications;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BaseBundle;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.List;

import unnamed.ChannelHelper;

public abstract class BaseAlarmReceiver extends BroadcastReceiver {

    public abstract Class<? extends Activity> getActivityClass();

    public abstract int getIcon();

    public abstract int getSmallIcon();

    //inherit this method to implement your own custom notification view
    public RemoteViews createCustomNotificationView(String packageName, String title, String message) {
        return null;
    }

    /**
     * Looks only at the first entry of the running-process list. The result is true when that
     * entry's process name equals this package name, ignoring case, and its importance is
     * foreground. A null list makes get(0) throw a NullPointerException, which is caught and
     * reported as not in foreground, so the notification is still posted.
     */
    private boolean isAppInForeground(Context appContext) {
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            return appProcesses.get(0).processName.equalsIgnoreCase(appContext.getPackageName())
                    && appProcesses.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // no notification while the app is in the foreground
            if (this.isAppInForeground(context)) return;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            BaseBundle extras = intent.getExtras();
            // Missing keys yield 0 for the id and null for the strings. A broadcast with no extras
            // at all throws here, and the outer handler logs it, so nothing is posted.
            int notifId = extras.getInt(NotificationsService.notifIdKey);
            String msg = extras.getString(NotificationsService.textKey);
            String title = extras.getString(NotificationsService.titleKey);
            String packageName = extras.getString(NotificationsService.packageNameKey);
            // The launch intent carries the notification id, so the opened activity can tell which
            // notification was tapped. The flags start it in a task, reuse the instance already on
            // top instead of stacking a copy, and reset the task when needed.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launchIntent.putExtra(NotificationsService.notifIdKey, notifId);
            launchIntent.setPackage(null);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), this.getIcon());
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // One channel exists per notification id, named after the title; for example, id 7
                // gives "notification_channel_7". Creating an existing channel id again only
                // refreshes its name, so repeated ids do not add channels.
                String channelName = "notification_channel_" + notifId;
                ChannelHelper.prepareChannel();
                NotificationChannel notificationChannel = new NotificationChannel(channelName, title,
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
                builder = new Notification.Builder(context, channelName);
            } else {
                builder = new Notification.Builder(context);
            }
            // Using notifId as the request code keeps tap intents for different ids distinct.
            // FLAG_ONE_SHOT lets each one be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notifId, launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentTitle(title)
                    .setContentText(msg)
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(this.getSmallIcon())
                    .setContentIntent(pendingIntent)
                    .setStyle(new Notification.BigTextStyle().bigText(msg))
                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                    .setAutoCancel(true);
            // A non-null view from the subclass replaces the standard layout configured above; the
            // default implementation returns null, which keeps the standard layout.
            RemoteViews view = createCustomNotificationView(packageName, title, msg);
            if (view != null)
                builder.setContent(view);

            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Posting under notifId lets NotificationsService.cancelLocalNotifications remove it
            // with the same tag number, and a later alarm with the same id replaces the shown
            // notification.
            notificationManager.notify(notifId, notification);
            Log.i("AlarmReceiver", "notification sended: " + title + " " + msg);
        } catch (RuntimeException e) {
            Log.e("AlarmReceiver", (e.getLocalizedMessage() != null) ? e.getLocalizedMessage() : e.toString());
        }
    }

}
