/*
 * Tests the AnalyticsSender bridge calls under Robolectric: init, event, purchase and ad revenue
 * logging, user ids and keys, the install id, and deep link and conversion callbacks. Most calls
 * name their targets in a "systems" array, and the tests check which recorded event lists gained
 * an entry by scanning each list for the last entry with a given name. Events pushed to the game
 * appear on the host as "event NAME payload" lines, so duplicate suppression and holding while
 * paused are checked by counting those lines before and after. The install id is cached in a
 * static field, which restartProcess clears by reflection to act like a new process.
 */
package gms.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;
import com.facebook.appevents.o;
import com.facebook.appevents.z;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralvilor.mahjong.GameHost;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsSenderTest {
    /**
     * Analytics on and Firebase enabled; tests send this before logging so that all three systems
     * are available.
     */
    private static final String INIT = "{\"analytics_disabled\":false,\"firebase_enabled\":true}";

    private static JSONObject result(String reply) throws Exception {
        return new JSONObject(reply).getJSONObject("result");
    }

    /**
     * The helpers below read events, userProperties, userId and collectionEnabled from the object
     * returned here.
     */
    private static FirebaseAnalytics.Measurement firebase(GameHost host) {
        return FirebaseAnalytics.getInstance(host.activity).a;
    }

    private static FirebaseAnalytics.Logged lastFirebase(GameHost host, String name) {
        // Keeps the last match rather than the first, so a name logged several times resolves to
        // its newest entry; null when no entry has the name.
        FirebaseAnalytics.Logged found = null;
        for (FirebaseAnalytics.Logged e : firebase(host).events) {
            if (e.name.equals(name)) found = e;
        }
        return found;
    }

    private static o.Logged lastFacebook(String name) {
        o.Logged found = null;
        // o.events is read through the class, so entries from earlier tests remain; the event
        // names used here differ per test.
        for (o.Logged e : o.events) {
            if (e.name.equals(name)) found = e;
        }
        return found;
    }

    private static AppsFlyerLib.Logged lastAppsFlyer(String name) {
        AppsFlyerLib.Logged found = null;
        // The AppsFlyer instance is shared across tests in the same way, so the same last-match
        // scan is used.
        for (AppsFlyerLib.Logged e : AppsFlyerLib.getInstance().events) {
            if (e.name.equals(name)) found = e;
        }
        return found;
    }

    /**
     * Callers pass "event NAME " with a trailing space, so events whose names only start the same
     * way are not counted.
     */
    private static int count(List<String> lines, String prefix) {
        int n = 0;
        for (String line : lines) {
            if (line.startsWith(prefix)) n++;
        }
        return n;
    }

    @Test
    public void job_launchLinkInitAndEvents() throws Exception {
        // deep_link_value becomes the deeplink field of the event, and other query parameters such
        // as a appear under data.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mjgame://open?deep_link_value=job&a=1"));
        GameHost host = GameHost.launch(link);

        JSONObject event = new JSONObject(host.event("onDeeplinkHandled"));
        assertEquals("job", event.getString("deeplink"));
        assertEquals("1", event.getJSONObject("data").getString("a"));
        JSONObject stored = result(host.call("AnalyticsSender_getDeeplinkData", "{}"));
        // The getter answers exactly the payload that was sent as the event.
        assertEquals(event.toString(), stored.toString());

        assertEquals("{\"result\":{}}", host.call("AnalyticsSender_init", INIT));
        // init creates the install id, and it is never empty.
        String installId = result(host.call("AnalyticsSender_getInstallID", "{}")).getString("value");
        assertFalse(installId.isEmpty());
        // The same id goes to Firebase as user property gl_install_id and to AppsFlyer as
        // additional data under the same key.
        assertEquals(installId, firebase(host).userProperties.get("gl_install_id"));
        assertTrue(firebase(host).collectionEnabled);
        assertEquals("local-appsflyer-key", AppsFlyerLib.getInstance().devKey);
        assertEquals(installId, AppsFlyerLib.getInstance().additionalData.get("gl_install_id"));

        // ltvValueInCents is required even when 0; parameters become the event's bundle keeping
        // JSON types, so level is an int and mode a string.
        host.call("AnalyticsSender_logEvent", "{\"data\":{\"event\":\"job_level\",\"ltvValueInCents\":0,"
                + "\"parameters\":{\"level\":3,\"mode\":\"hard\"}},\"systems\":[\"firebase\",\"facebook\"]}");
        Bundle params = lastFirebase(host, "job_level").params;
        assertEquals(3, params.getInt("level"));
        assertEquals("hard", params.getString("mode"));
        assertEquals("hard", lastFacebook("job_level").params.getString("mode"));
    }

    @Test
    public void systemTargeting_availableAndNamed() throws Exception {
        GameHost host = GameHost.launch();
        host.call("AnalyticsSender_init", INIT);
        AppsFlyerLib af = AppsFlyerLib.getInstance();

        // logEvent: only firebase named
        host.call("AnalyticsSender_logEvent",
                "{\"data\":{\"event\":\"t_only_fb\",\"ltvValueInCents\":5},\"systems\":[\"firebase\"]}");
        assertNotNull(lastFirebase(host, "t_only_fb"));
        // With no parameters the Firebase event carries a null bundle, and Facebook, not named,
        // records nothing.
        assertNull(lastFirebase(host, "t_only_fb").params);
        assertNull(lastFacebook("t_only_fb"));

        // purchase: all three, with the parameters each one gets
        host.call("AnalyticsSender_logPurchaseEvent", "{\"data\":{\"transaction\":\"T1\",\"product\":\"gems\","
                + "\"currency\":\"EUR\",\"price\":1.99},\"systems\":[\"appsflyer\",\"facebook\",\"firebase\"]}");
        // AppsFlyer gets af_ keys: product as content id, price as revenue, currency, and
        // transaction as order id.
        Map<String, Object> afValues = lastAppsFlyer("af_purchase").values;
        assertEquals("gems", afValues.get("af_content_id"));
        assertEquals(1.99, afValues.get("af_revenue"));
        assertEquals("EUR", afValues.get("af_currency"));
        assertEquals("T1", afValues.get("af_order_id"));
        // Facebook gets the price as _valueToSum next to its own content id and currency keys.
        Bundle fb = lastFacebook("fb_mobile_purchase").params;
        assertEquals("gems", fb.getString("fb_content_id"));
        assertEquals(1.99, fb.getDouble("_valueToSum"), 1e-9);
        assertEquals("EUR", fb.getString("fb_currency"));
        // Firebase logs it under the name purchase with transaction_id and value.
        Bundle fire = lastFirebase(host, "purchase").params;
        assertEquals("T1", fire.getString("transaction_id"));
        assertEquals(1.99, fire.getDouble("value"), 1e-9);

        // dimensions and custom keys: named system only
        host.call("AnalyticsSender_setDimensions",
                "{\"data\":[{\"name\":\"dim_a\",\"value\":\"1\"}],\"systems\":[\"facebook\"]}");
        // Sent to facebook only, so Firebase has no dim_a; the next call names firebase and sets
        // it.
        assertNull(firebase(host).userProperties.get("dim_a"));
        host.call("AnalyticsSender_setDimensions",
                "{\"data\":[{\"name\":\"dim_a\",\"value\":\"2\"}],\"systems\":[\"firebase\"]}");
        assertEquals("2", firebase(host).userProperties.get("dim_a"));
        host.call("AnalyticsSender_setCustomKey", "{\"key\":\"ck\",\"value\":\"v\",\"systems\":[\"appsflyer\"]}");
        assertEquals("v", af.additionalData.get("ck"));
        assertNull(firebase(host).userProperties.get("ck"));
        // crashlyticsCustomKey takes no systems list and still sets the key.
        host.call("AnalyticsSender_crashlyticsCustomKey", "{\"key\":\"crash_k\",\"value\":\"cv\"}");
        assertEquals("cv", FirebaseCrashlytics.getInstance().customKeys.get("crash_k"));

        // user id: Crashlytics always, then only the named systems
        String before = af.customerUserId;
        host.call("AnalyticsSender_setUserId", "{\"value\":\"u-fire\",\"systems\":[\"firebase\"]}");
        assertEquals("u-fire", FirebaseCrashlytics.getInstance().userId);
        assertEquals("u-fire", firebase(host).userId);
        // AppsFlyer keeps its earlier id because only firebase was named.
        assertEquals(before, af.customerUserId);
        assertNotEquals("u-fire", com.facebook.appevents.d.userId);
        host.call("AnalyticsSender_setUserId", "{\"value\":\"u-all\",\"systems\":[\"appsflyer\",\"facebook\"]}");
        assertEquals("u-all", af.customerUserId);
        assertEquals("u-all", com.facebook.appevents.d.userId);
        // Firebase keeps u-fire because the second call did not name it.
        assertEquals("u-fire", firebase(host).userId);

        // AppsFlyer events
        host.call("AnalyticsSender_appsflyerEvent", "{\"event\":\"t_af_plain\",\"value\":\"3\"}");
        // A plain AppsFlyer event puts its value under af_quantity as a string and carries the
        // current customer user id, u-all.
        assertEquals("3", lastAppsFlyer("t_af_plain").values.get("af_quantity"));
        assertEquals("u-all", lastAppsFlyer("t_af_plain").customerUserId);
        host.call("AnalyticsSender_appsflyerEventWithParams", "{\"event\":\"t_af_params\",\"params\":{\"n\":2}}");
        // Parameter values keep their JSON type, so n stays the Integer 2.
        assertEquals(2, lastAppsFlyer("t_af_params").values.get("n"));

        // ad revenue goes to every available system that takes it (Facebook twice, Firebase)
        AnalyticsSender.logAdsRevenue(new JSONObject("{\"ad_network\":\"net\",\"ad_unit\":\"rewarded\","
                + "\"instance_id\":\"i1\",\"auction_id\":\"au1\",\"instance_name\":\"inst\",\"currency\":\"USD\","
                + "\"publisher_revenue\":0.25}"));
        // logAdsRevenue is called directly, not through the bridge; publisher_revenue 0.25 is the
        // value Firebase receives below.
        assertEquals("rewarded", lastFacebook("AdImpression").params.getString("ad_type"));
        assertEquals("au1", lastFacebook("Ad Impression").params.getString("impressionId"));
        Bundle imp = lastFirebase(host, "ad_impression").params;
        // ad_platform is the fixed ironSource, not the ad_network value net, and ad_unit_name
        // comes from instance_name.
        assertEquals("ironSource", imp.getString("ad_platform"));
        assertEquals("inst", imp.getString("ad_unit_name"));
        assertEquals(0.25, imp.getDouble("value"), 1e-9);

        // analytics_disabled: AppsFlyer is no longer available even when named
        assertEquals("{\"result\":{}}", host.call("AnalyticsSender_init",
                "{\"analytics_disabled\":true,\"firebase_enabled\":true}"));
        // Counted after the re-init so that any AppsFlyer send after it would show up as growth.
        int afCount = af.events.size();
        host.call("AnalyticsSender_appsflyerEvent", "{\"event\":\"t_af_off\",\"value\":\"1\"}");
        host.call("AnalyticsSender_logPurchaseEvent", "{\"data\":{\"transaction\":\"T2\",\"product\":\"p\","
                + "\"currency\":\"USD\",\"price\":1},\"systems\":[\"appsflyer\"]}");
        // Neither the direct AppsFlyer event nor the purchase naming appsflyer added an entry.
        assertEquals(afCount, af.events.size());
    }

    @Test
    public void missingRequiredField_sendsNothing() throws Exception {
        GameHost host = GameHost.launch();
        host.call("AnalyticsSender_init", INIT);
        // Sizes before the calls; each call below lacks a field it needs (price, ltvValueInCents,
        // publisher_revenue or value), so all three sizes must stay the same.
        int fire = firebase(host).events.size();
        int face = o.events.size();
        int af = AppsFlyerLib.getInstance().events.size();
        String all = "\"systems\":[\"appsflyer\",\"facebook\",\"firebase\"]";

        host.call("AnalyticsSender_logPurchaseEvent", "{\"data\":{\"transaction\":\"T\",\"product\":\"p\","
                + "\"currency\":\"USD\"}," + all + "}");
        host.call("AnalyticsSender_logEvent", "{\"data\":{\"event\":\"no_ltv\"}," + all + "}");
        AnalyticsSender.logAdsRevenue(new JSONObject("{\"ad_network\":\"n\",\"ad_unit\":\"u\",\"instance_id\":\"i\","
                + "\"auction_id\":\"a\",\"instance_name\":\"n\",\"currency\":\"USD\"}"));
        host.call("AnalyticsSender_appsflyerEvent", "{\"event\":\"no_value\"}");
        assertEquals(fire, firebase(host).events.size());
        assertEquals(face, o.events.size());
        assertEquals(af, AppsFlyerLib.getInstance().events.size());

        // without "systems" nothing is set, not even Crashlytics' id
        String crashId = FirebaseCrashlytics.getInstance().userId;
        host.call("AnalyticsSender_setUserId", "{\"value\":\"never\"}");
        assertEquals(crashId, FirebaseCrashlytics.getInstance().userId);

        // a malformed dimension stops the list: the ones before it are kept
        host.call("AnalyticsSender_setDimensions", "{\"data\":[{\"name\":\"d1\",\"value\":\"x\"},{\"name\":\"d2\"},"
                + "{\"name\":\"d3\",\"value\":\"z\"}],\"systems\":[\"firebase\"]}");
        assertEquals("x", firebase(host).userProperties.get("d1"));
        // d2 has no value, so handling stops there; d1 before it is kept and d3 after it is never
        // set.
        assertNull(firebase(host).userProperties.get("d3"));
    }

    @Test
    public void installId_survivesRestart_andResetClearsIt() throws Exception {
        GameHost host = GameHost.launch();
        // Clearing the cache before init means init has to load or create the id from storage.
        restartProcess();
        host.call("AnalyticsSender_init", INIT);
        String id = result(host.call("AnalyticsSender_getInstallID", "{}")).getString("value");
        // The id is stored under c_install_id in the same preferences file that secure storage
        // writes to.
        assertEquals(id, host.activity.getSharedPreferences("zenvoro_secure_storage", Context.MODE_PRIVATE)
                .getString("c_install_id", null));

        restartProcess();
        // With the cache cleared again and no init, getInstallID still reads the stored id back.
        assertEquals(id, result(host.call("AnalyticsSender_getInstallID", "{}")).getString("value"));

        host.call("AnalyticsSender_setUserId", "{\"value\":\"u-reset\",\"systems\":[\"firebase\",\"appsflyer\",\"facebook\"]}");
        // An entry is put into z.userData so the test can see resetData empty it.
        z.userData.put("em", "hashed");
        // resetData answers an empty result; the lines below check that it replaced the install id
        // and cleared the ids and data each system held.
        assertEquals("{\"result\":{}}", host.call("AnalyticsSender_resetData", "{}"));
        String fresh = result(host.call("AnalyticsSender_getInstallID", "{}")).getString("value");
        assertFalse(fresh.isEmpty());
        assertNotEquals(id, fresh);
        assertNull(firebase(host).userId);
        assertTrue(firebase(host).userProperties.isEmpty());
        assertNull(AppsFlyerLib.getInstance().customerUserId);
        assertTrue(AppsFlyerLib.getInstance().additionalData.isEmpty());
        assertNull(com.facebook.appevents.d.userId);
        // The emptying may finish after resetData returns, so it is polled for up to two seconds
        // before the assertion.
        long end = System.currentTimeMillis() + 2000;
        while (!z.userData.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10);
        assertTrue(z.userData.isEmpty());

        restartProcess();
        // The new id, not the old one, is what was stored.
        assertEquals(fresh, result(host.call("AnalyticsSender_getInstallID", "{}")).getString("value"));
    }

    /** A new process starts with the install id not loaded yet. */
    private static void restartProcess() throws Exception {
        // Only the static cache is nulled; the stored preferences stay, which is what a restart
        // keeps.
        Field f = AnalyticsSender.class.getDeclaredField("_cInstallId");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void deepLink_heldWhilePaused_latestSentOnResume() throws Exception {
        GameHost host = GameHost.launch();
        // A nanoTime tag keeps these links unlike any sent earlier, since data identical to the
        // last sent is not sent again.
        String tag = "p" + System.nanoTime();
        host.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mjgame://x?deep_link_value=" + tag + "&a=0")));
        host.settle();
        assertEquals(tag, new JSONObject(host.event("onDeeplinkHandled")).getString("deeplink"));

        host.controller.pause();
        // Events so far; the two links that arrive while paused must not add any.
        int before = count(host.received(), "event onDeeplinkHandled ");
        host.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mjgame://x?deep_link_value=" + tag + "&a=1")));
        host.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mjgame://x?deep_link_value=" + tag + "&a=2")));
        host.settle();
        assertEquals(before, count(host.received(), "event onDeeplinkHandled "));
        // the getter already answers the latest link
        assertEquals("2", result(host.call("AnalyticsSender_getDeeplinkData", "{}")).getJSONObject("data").getString("a"));

        // On resume only the latest held link, a=2, is sent, and only once.
        host.controller.resume();
        host.settle();
        assertEquals(before + 1, count(host.received(), "event onDeeplinkHandled "));
        assertEquals("2", new JSONObject(host.event("onDeeplinkHandled")).getJSONObject("data").getString("a"));

        // the same link again changes nothing, so nothing is sent; a link without a query is ignored
        host.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mjgame://x?deep_link_value=" + tag + "&a=2")));
        host.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mjgame://x")));
        host.settle();
        assertEquals(before + 1, count(host.received(), "event onDeeplinkHandled "));
    }

    @Test
    public void conversionAndDeepLinkListeners() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mjgame://c?pid=ads_net&c=spring&deep_link_value=conv"));
        GameHost host = GameHost.launch(link);
        // The installer is set to the Play Store package before init; the conversion data later
        // reports install_from_store true.
        shadowOf(host.activity.getPackageManager())
                .setInstallSourceInfo(host.activity.getPackageName(), null, "com.android.vending");
        host.call("AnalyticsSender_init", INIT);

        // AppsFlyer starts with the first non-empty user id and answers both listeners
        host.call("AnalyticsSender_setUserId", "{\"value\":\"u-conv\",\"systems\":[\"appsflyer\"]}");
        JSONObject conv = new JSONObject(host.event("loadConversionData"));
        // The launch link's pid=ads_net shows up as media_source, and its c=spring comes back in
        // the deep link data.
        assertEquals("Non-organic", conv.getString("af_status"));
        assertEquals("ads_net", conv.getString("media_source"));
        assertTrue(conv.getBoolean("install_from_store"));
        assertEquals(conv.toString(), result(host.call("AnalyticsSender_getConversionData", "{}")).toString());
        JSONObject dl = new JSONObject(host.event("onDeeplinkHandled"));
        assertEquals("conv", dl.getString("deeplink"));
        assertEquals("spring", dl.getJSONObject("data").getString("c"));

        // the same data again sends nothing; new data while paused is held and sent on resume
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("n", System.nanoTime());
        AnalyticsSender.appsFlyerListener.onConversionDataSuccess(data);
        host.settle();
        int sent = count(host.received(), "event loadConversionData ");
        // Passing the identical map a second time adds no event.
        AnalyticsSender.appsFlyerListener.onConversionDataSuccess(data);
        host.settle();
        assertEquals(sent, count(host.received(), "event loadConversionData "));
        host.controller.pause();
        // Changing n makes the data new, yet it is held while paused.
        data.put("n", 1L + (Long) data.get("n"));
        AnalyticsSender.appsFlyerListener.onConversionDataSuccess(data);
        host.settle();
        assertEquals(sent, count(host.received(), "event loadConversionData "));
        host.controller.resume();
        host.settle();
        assertEquals(sent + 1, count(host.received(), "event loadConversionData "));
        // The data sent on resume carries the new n.
        assertEquals(data.get("n"), new JSONObject(host.event("loadConversionData")).getLong("n"));

        // failures reach the game as onConversionDataError
        AnalyticsSender.appsFlyerListener.onConversionDataFail("offline");
        host.settle();
        JSONObject err = new JSONObject(host.event("onConversionDataError"));
        assertEquals("onConversionDataFail", err.getString("What"));
        assertEquals("offline", err.getString("Details"));
        // An ERROR result is reported with What onDeepLinkingFailure and the error's enum name as
        // Details.
        AnalyticsSender.deepLinkListener.onDeepLinking(
                new DeepLinkResult(DeepLinkResult.Status.ERROR, null, DeepLinkResult.Error.NETWORK));
        host.settle();
        err = new JSONObject(host.event("onConversionDataError"));
        assertEquals("onDeepLinkingFailure", err.getString("What"));
        assertEquals("NETWORK", err.getString("Details"));

        // NOT_FOUND changes nothing; FOUND without a value leaves no "deeplink" key
        String stored = result(host.call("AnalyticsSender_getDeeplinkData", "{}")).toString();
        // A NOT_FOUND result leaves the stored deep link data as it was.
        AnalyticsSender.deepLinkListener.onDeepLinking(
                new DeepLinkResult(DeepLinkResult.Status.NOT_FOUND, null, null));
        assertEquals(stored, result(host.call("AnalyticsSender_getDeeplinkData", "{}")).toString());
        // A found link whose JSON has no deep_link_value still fires onDeeplinkHandled, with its
        // fields under data.
        AnalyticsSender.deepLinkListener.onDeepLinking(new DeepLinkResult(DeepLinkResult.Status.FOUND,
                new DeepLink(new JSONObject("{\"k\":\"v\"}")), null));
        host.settle();
        JSONObject found = new JSONObject(host.event("onDeeplinkHandled"));
        assertFalse(found.has("deeplink"));
        assertEquals("v", found.getJSONObject("data").getString("k"));
    }
}
