/*
 * Tests local notifications end to end. init and array_init schedule AlarmManager alarms whose
 * PendingIntent request code is the notification tag. Firing an alarm sends its broadcast to
 * AlarmReceiver, which posts a notification only when the app's process is not in the foreground.
 * Cancel removes both the alarm and any posted notification. Scheduling happens off the test
 * thread, so tests poll with waitFor; the last test covers permission, enablement and settings.
 */
package gms.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.ralvilor.mahjong.GameHost;
import com.ralvilor.mahjong.util.AlarmReceiver;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Polls every 20 ms for up to 3 s, then asserts once more so a timeout fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm scheduled for the tag, or null. */
    static ShadowAlarmManager.ScheduledAlarm alarm(int tag) {
        // Matches on the PendingIntent request code and returns the first match.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (shadowOf(a.operation).getRequestCode() == tag) {
                return a;
            }
        }
        return null;
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Fires the alarm (its broadcast reaches the manifest's AlarmReceiver) with the app in the foreground or not. */
    static void fire(ShadowAlarmManager.ScheduledAlarm a, boolean background) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        // The process list is replaced with one entry for this app, cached in the background and
        // foreground otherwise.
        process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        Intent intent = shadowOf(a.operation).getSavedIntent();
        // Confirms the alarm targets AlarmReceiver before sending it.
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        a.operation.send();
        // Running the main looper lets the receiver handle the broadcast before the caller checks
        // for a notification.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initSetsAlarmWhoseFiringPostsOnlyInBackground() throws Exception {
        GameHost host = GameHost.launch();
        long start = System.currentTimeMillis();
        // delay 90 puts the trigger 90 000 ms ahead; scheduling happens between start and the
        // check, so it lies within start + 90 000 and now + 90 000.
        assertEquals("{}", host.callAsync("notifications_init", "{\"title\":\"Daily\",\"text\":\"Come back\",\"delay\":90,\"tag\":7}", 1));
        waitFor(() -> alarm(7) != null);
        long at = alarm(7).getTriggerAtMs();
        assertTrue(at >= start + 90_000 && at <= System.currentTimeMillis() + 90_000);

        fire(alarm(7), false);
        // Firing in the foreground posts nothing; firing in the background posts under id 7 with
        // the given title and text.
        assertNull(shadowOf(notifications()).getNotification(7));
        fire(alarm(7), true);
        Notification posted = shadowOf(notifications()).getNotification(7);
        assertEquals("Daily", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void arrayInitStopsAtMalformedEntryAndCancelsRemoveAlarmsAndNotifications() throws Exception {
        GameHost host = GameHost.launch();
        // Tag 1 has an empty title, tag 2 is valid, tag 3 lacks text and tag 4 is valid;
        // processing stops at tag 3, so tag 4 is never scheduled.
        host.callAsync("notifications_array_init", "{\"notifications\":["
                + "{\"title\":\"\",\"text\":\"a\",\"delay\":10,\"tag\":1},"
                + "{\"title\":\"B\",\"text\":\"b\",\"delay\":10,\"tag\":2},"
                + "{\"title\":\"C\",\"delay\":10,\"tag\":3},"
                + "{\"title\":\"D\",\"text\":\"d\",\"delay\":10,\"tag\":4}]}", 1);
        waitFor(() -> alarm(2) != null);
        // Extra wait so that a late alarm for tag 3 or 4 would have appeared.
        Thread.sleep(200);
        assertNull(alarm(3));
        assertNull(alarm(4));
        // An empty title falls back to the title given to init.
        fire(alarm(1), true);
        assertEquals("Mahjong", shadowOf(notifications()).getNotification(1).extras.getString(Notification.EXTRA_TITLE));

        // Cancel answers synchronously and removes both the alarm and the posted notification.
        assertEquals("{\"result\":{}}", host.call("notifications_cancel", "{\"tag\":1}"));
        assertNull(alarm(1));
        assertNull(shadowOf(notifications()).getNotification(1));

        host.callAsync("notifications_init", "{\"title\":\"E\",\"text\":\"e\",\"delay\":10,\"tag\":5}", 2);
        waitFor(() -> alarm(5) != null);
        // The first non-integer tag stops the loop: 2 is cancelled, 5 stays.
        host.callAsync("notifications_array_cancel", "{\"notification_tags\":[2,\"x\",5]}", 3);
        waitFor(() -> alarm(2) == null);
        // The same extra wait before checking that tag 5 survives.
        Thread.sleep(200);
        assertNotNull(alarm(5));
    }

    @Test
    public void permissionEnabledAndSettingsBranches() throws Exception {
        GameHost host = GameHost.launch();
        Application app = RuntimeEnvironment.getApplication();
        // With POST_NOTIFICATIONS denied, notifications are disabled and the permission can still
        // be requested.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals("{\"result\":{\"isEnabled\":false}}", host.call("notifications_is_enabled", "{}"));
        assertEquals("{\"result\":{\"result\":true}}", host.call("notifications_can_request_permission", "{}"));

        // The request answers "{}" at once and withholds the callback until the activity's
        // permission result arrives with the service's request code.
        assertEquals("{}", host.callAsync("notifications_request_permission", "{}", 4));
        assertEquals(NotificationsService.PERMISSION_REQUEST_CODE, shadowOf(host.activity).getLastRequestedPermission().requestCode);
        assertNull(host.callback(4));
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Calls the activity's handler directly with a grant; after settle the callback answers
        // true.
        host.activity.onRequestPermissionsResult(NotificationsService.PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        host.settle();
        assertEquals("{\"result\":true}", host.callback(4));

        // Once granted, the permission can no longer be requested.
        assertEquals("{\"result\":{\"result\":false}}", host.call("notifications_can_request_permission", "{}"));
        assertEquals("{\"result\":{\"isEnabled\":true}}", host.call("notifications_is_enabled", "{}"));
        // Turning app notifications off reports false; with them back on, creating a channel at
        // IMPORTANCE_NONE also reports false.
        shadowOf(notifications()).setNotificationsEnabled(false);
        assertEquals("{\"result\":{\"isEnabled\":false}}", host.call("notifications_is_enabled", "{}"));
        shadowOf(notifications()).setNotificationsEnabled(true);
        notifications().createNotificationChannel(new NotificationChannel("muted", "Muted", NotificationManager.IMPORTANCE_NONE));
        assertEquals("{\"result\":{\"isEnabled\":false}}", host.call("notifications_is_enabled", "{}"));

        // Opens the app notification settings screen for this package.
        host.call("notifications_open_app_settings", "{}");
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
