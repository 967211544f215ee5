/*
 * Tests opening the store page and the in-app review flow through the bridge. Started activities
 * are read from the shadow application's queue; drainStarted empties it so later checks see only
 * what the call under test starts. Review availability is staged step by step: nothing installed,
 * then Play services, then also the Play Store package.
 */
package gms.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.ResultReceiver;

import com.ralvilor.mahjong.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    private static final String PKG = "com.vizorapps.mahjong";
    /**
     * Shared by every test and helper; each call to getNextStartedActivity consumes one started
     * intent.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Test
    public void openStartsStorePageOrWebPage() {
        GameHost host = GameHost.launch();
        // The launch itself may start activities, which would otherwise be read as the store
        // intent.
        drainStarted();
        assertEquals("{\"result\":{}}", host.call("Market_open", "{}"));
        Intent store = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + PKG, store.getDataString());

        // No app handles market: any more, a browser handles the web page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PKG));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checks on, the market URI resolves to nothing, so the call falls back to
        // the web page the browser is registered for; exactly one activity is started.
        app.checkActivities(true);
        assertEquals("{\"result\":{}}", host.call("Market_open", "{}"));
        assertEquals(web.getDataString(), app.getNextStartedActivity().getDataString());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void askForReviewNeedsPlayServicesAndPlayStore() throws Exception {
        GameHost host = GameHost.launch();
        host.callAsync("Market_asyncAskForReview", "{}", 1);
        // Without Play services the call answers an error through the callback at once.
        assertEquals("{\"error\":\"Play services is unavailable\"}", host.callback(1));

        install("com.google.android.gms");
        host.callAsync("Market_asyncAskForReview", "{}", 2);
        // With only Play services, the failure arrives later, so it is awaited rather than read at
        // once.
        String error = host.await("callback 2 ", 2000);
        assertTrue(error, error.contains("ReviewException: Review Error(-1)"));

        install("com.android.vending");
        drainStarted();
        host.callAsync("Market_asyncAskForReview", "{}", 3);
        Intent flow = null;
        // Polls up to 100 times at 20 ms, about 2 s, settling each time so the flow's start is
        // run.
        for (int i = 0; i < 100 && flow == null; i++) {
            Thread.sleep(20);
            host.settle();
            flow = app.getNextStartedActivity();
        }
        assertNotNull(flow);
        assertEquals("com.android.vending", flow.getPackage());
        assertEquals("market://details?id=" + PKG, flow.getDataString());
        // No callback until the review flow reports back.
        assertNull(host.callback(3));
        // The Play Store closes the review flow.
        ResultReceiver receiver = flow.getParcelableExtra("result_receiver");
        // Sending result code 0 through the flow's result_receiver completes it, and the callback
        // answers successful true.
        receiver.send(0, null);
        host.settle();
        assertEquals("{\"successful\":true}", host.callback(3));
    }

    /**
     * Installs the named package in the shadow package manager, with its ApplicationInfo filled
     * in.
     */
    private void install(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private void drainStarted() {
        // Each call removes the intent it returns, so the loop ends once the queue is empty.
        while (app.getNextStartedActivity() != null) {
            // drop what the launch started
        }
    }
}
