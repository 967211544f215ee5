/*
 * Drives push messaging through the game host under Robolectric and checks what comes out: tokens
 * from the notifications_remote call, notifications posted from incoming RECEIVE intents,
 * Helpshift pushes passed on, and the Helpshift settings read at launch. Each test launches a
 * GameHost. It then either calls the bridge asynchronously and awaits the matching "callback N"
 * line, or builds MessagingService or GcmIntentService by hand from an intent, because Robolectric
 * records service starts without running them. The tests share static Helpshift fields, so they
 * clear those fields first or compare against a size taken beforehand.
 */
package gms.notifications;

import static gms.notifications.NotificationsTest.alarm;
import static gms.notifications.NotificationsTest.fire;
import static gms.notifications.NotificationsTest.notifications;
import static gms.notifications.NotificationsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.helpshift.Helpshift;
import com.helpshift.HelpshiftBridge;
import com.ralvilor.mahjong.GameHost;
import com.ralvilor.mahjong.GcmIntentService;
import com.vizorapps.mahjong.R;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Action put on every push intent here, both for the broadcast and for the services built
     * directly.
     */
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /** The next service start for this class (others skipped), or an NPE when there is none. */
    static Intent startedService(Class<?> cls) {
        Intent started;
        // Each entry read is removed from the recorded queue, so a skipped start for another class
        // cannot be found by a later call.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(cls.getName()));
        return started;
    }

    @Test
    public void remoteAnswersThisInstallsTokenOnlyWithPlayServices() throws Exception {
        // Cleared first so the final assertion shows the token arrived during this test rather
        // than an earlier one.
        Helpshift.pushToken = null;
        GameHost host = GameHost.launch();
        Application app = RuntimeEnvironment.getApplication();
        host.callAsync("notifications_remote", "{}", 1);
        // No Play services package is installed yet, so the call answers with an error instead of
        // a token.
        assertEquals("{\"error\":\"Play services is unavailable\"}", host.await("callback 1 ", 2000));

        // Registering a package with this name in the shadow package manager is what lets the next
        // calls answer a token.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        host.callAsync("notifications_remote", "{}", 2);
        String token = new JSONObject(host.await("callback 2 ", 3000)).getString("token");
        // A repeat request after a token exists must answer the same token.
        host.callAsync("notifications_remote", "{}", 3);
        assertEquals(token, new JSONObject(host.await("callback 3 ", 3000)).getString("token"));

        // The new token reaches MessagingService, which hands it to Helpshift.
        Robolectric.buildService(MessagingService.class, startedService(MessagingService.class)).create().startCommand(0, 1);
        assertEquals(token, Helpshift.pushToken);
    }

    @Test
    public void messageWithNotificationPostsItAndHelpshiftPushesPassOn() throws Exception {
        GameHost host = GameHost.launch();
        // Helpshift.pushes is static and keeps entries from earlier tests, so this test indexes
        // and counts from its current size.
        int before = Helpshift.pushes.size();
        // The gcm.n.* extras form the notification payload; the Map.of check below shows that only
        // origin and issue reach Helpshift, not from or the payload keys.
        Intent push = new Intent(RECEIVE).putExtra("gcm.n.e", "1").putExtra("gcm.n.title", "Gift")
                .putExtra("gcm.n.body", "Open it").putExtra("from", "42").putExtra("origin", "helpshift")
                .putExtra("issue", "7");
        Robolectric.buildService(MessagingService.class, push).create().startCommand(0, 1);
        // The posted notification is read only after the first alarm has been fired through
        // NotificationsTest's helper.
        fire(alarm(0), true);
        Notification posted = shadowOf(notifications()).getNotification(0);
        assertEquals("Gift", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open it", posted.extras.getString(Notification.EXTRA_TEXT));
        Map<String, String> data = Helpshift.pushes.get(before);
        assertEquals(Map.of("origin", "helpshift", "issue", "7"), data);

        // Without origin helpshift, or without a notification payload, Helpshift gets nothing.
        Robolectric.buildService(MessagingService.class, new Intent(push).putExtra("origin", "other"))
                .create().startCommand(0, 1);
        Robolectric.buildService(MessagingService.class, new Intent(RECEIVE).putExtra("origin", "helpshift"))
                .create().startCommand(0, 1);
        // Only the first message added an entry; the other-origin copy and the helpshift message
        // without a payload added none.
        assertEquals(before + 1, Helpshift.pushes.size());
    }

    @Test
    public void gcmBroadcastReachesServiceWhichPostsItsMessage() throws Exception {
        GameHost host = GameHost.launch();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(RECEIVE).addCategory(app.getPackageName()).putExtra("message", "Quest awaits"));
        // Idling the main looper delivers the broadcast, so the service start it causes is
        // recorded before startedService looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildIntentService(GcmIntentService.class, startedService(GcmIntentService.class)).create().startCommand(0, 1);
        // An IntentService handles its work off the main thread, so the test polls for the
        // notification instead of asserting at once.
        waitFor(() -> shadowOf(notifications()).getNotification(GcmIntentService.NOTIFICATION_ID) != null);
        Notification posted = shadowOf(notifications()).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Quest awaits", posted.extras.getString(Notification.EXTRA_TITLE));
        // The latest wake lock must end up released once the message has been handled.
        waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void helpshiftInstallGetsDomainAndAppKey() {
        // Cleared first so the equality checks show that launching set the domain.
        HelpshiftBridge.domain = null;
        GameHost host = GameHost.launch();
        // Both values must equal the app's string resources, so changing those resources changes
        // what Helpshift receives.
        assertEquals(host.activity.getString(R.string.helpshift_domain), HelpshiftBridge.domain);
        assertEquals(host.activity.getString(R.string.helpshift_appkey), HelpshiftBridge.appKey);
    }
}
