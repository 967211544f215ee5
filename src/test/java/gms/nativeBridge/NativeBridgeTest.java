/*
 * Checks the bridge registry the activity fills at start, and the answer formats of call,
 * callAsync and dispatchEvent. The registry is two static maps, one for synchronous and one for
 * asynchronous functions, keyed by name; tests clear them first so only this launch's
 * registrations count. Failures come back as JSON error objects naming the function. Async answers
 * and events reach the game only after the GL thread runs, which settle brings about.
 */
package gms.nativeBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.ralvilor.mahjong.GameHost;
import com.ralvilor.mahjong.MJGameActivity;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
    /**
     * Every name the launch must register, in either map; the purchase names use a dot, not an
     * underscore, and are checked as written. The names are split on single spaces.
     */
    private static final String[] NAMES = ("AnalyticsSender_applyNonGDPRConsent AnalyticsSender_appsflyerEvent "
            + "AnalyticsSender_appsflyerEventWithParams AnalyticsSender_crashlyticsCustomKey "
            + "AnalyticsSender_getConsentPurposeString AnalyticsSender_getConversionData AnalyticsSender_getDeeplinkData "
            + "AnalyticsSender_getInstallID AnalyticsSender_getLegitimateInterestsPurposeString AnalyticsSender_hasConsent "
            + "AnalyticsSender_init AnalyticsSender_isGDPRApplies AnalyticsSender_logEvent AnalyticsSender_logPurchaseEvent "
            + "AnalyticsSender_requestUsercentrics AnalyticsSender_resetData AnalyticsSender_setCustomKey "
            + "AnalyticsSender_setDimensions AnalyticsSender_setUserId BuildData_getAppCheckSum BuildData_getVersionCode "
            + "BuildData_getVersionName Clipboard_set CrashlyticsLogger_log CrashlyticsLogger_recordException "
            + "DeviceInfo_getAppSetId DeviceInfo_getAppsFlyerUID DeviceInfo_getCarrierName DeviceInfo_getCountryCode "
            + "DeviceInfo_getDeviceTier DeviceInfo_getFreeSpace DeviceInfo_getIDFA DeviceInfo_getLanguageCode "
            + "DeviceInfo_getLocale DeviceInfo_getModel DeviceInfo_getSafeInsets DeviceInfo_getSystemVersion "
            + "DeviceInfo_getTimeZone DeviceInfo_getVolumeLevel DeviceInfo_isHeadphonesConnected DeviceInfo_isNotchLeft "
            + "DeviceInfo_isTablet DeviceInfo_notchSize GameUserIdService_getUserId GameUserIdService_init "
            + "GameUserIdService_isSignedIn HapticFeedback_clickEffect InternetReachability_getStatus "
            + "Market_asyncAskForReview Market_open PurchasesService.activateLog PurchasesService.buy "
            + "PurchasesService.consumePurchase PurchasesService.getProductData PurchasesService.getShortProductId "
            + "PurchasesService.getUnhandledTransactions PurchasesService.initProducts PurchasesService.isProductsReady "
            + "PurchasesService.processUnhandledTransaction SecureStorage_getStorageValue SecureStorage_setStorageValue "
            + "fb_getSign fb_getUserId fb_isLoggedIn fb_loadAppFriends fb_loadUser fb_login fb_logout "
            + "generateUUID getExternalCachePath notifications_array_cancel notifications_array_init "
            + "notifications_can_request_permission notifications_cancel notifications_init notifications_is_enabled "
            + "notifications_open_app_settings notifications_remote notifications_request_permission "
            + "ui_alert_view ui_private_policy_view").split(" ");

    private static Set<String> registered() {
        // A copy of the keys of both maps, so adding to it leaves the registry unchanged.
        Set<String> names = new HashSet<>(NativeBridge.nameToFunction.keySet());
        names.addAll(NativeBridge.nameToAsyncFunction.keySet());
        return names;
    }

    @Test
    public void startRegistersEveryBridgeNameAndLocksPhonesToPortrait() {
        // The maps are static and keep entries across tests, so they are cleared before the check.
        NativeBridge.nameToFunction.clear();
        NativeBridge.nameToAsyncFunction.clear();
        GameHost host = GameHost.launch();
        for (String name : NAMES) {
            assertTrue(name, registered().contains(name));
        }
        // At the default phone size the activity locks to portrait; the large qualifier below
        // leaves orientation unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenKeepsFreeRotation() {
        GameHost host = GameHost.launch();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, host.activity.getRequestedOrientation());
    }

    @Test
    public void exitExtraFinishesBeforeAnyServiceStarts() {
        NativeBridge.nameToFunction.clear();
        NativeBridge.nameToAsyncFunction.clear();
        // A finishing activity goes from onCreate straight to onDestroy.
        MJGameActivity activity = Robolectric.buildActivity(MJGameActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("EXIT", true)).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(new HashSet<String>(), registered());
    }

    @Test
    public void callAnswersResultOrError() throws Exception {
        GameHost host = GameHost.launch();
        JSONObject reply = new JSONObject(host.call("getExternalCachePath", "{}"));
        // A synchronous call wraps the function's result under "result".
        assertEquals(host.activity.getExternalCacheDir().getAbsolutePath(),
                reply.getJSONObject("result").getString("externalCachePath"));
        // An unknown name answers "NativeBridge <name> not found".
        assertEquals("{\"error\":\"NativeBridge Nope not found\"}", host.call("Nope", "{}"));
        NativeBridge.registerFunction("Throws", args -> {
            throw new IllegalStateException("boom");
        });
        // A thrown exception's message follows "call error: "; unparseable arguments also give a
        // call error.
        assertEquals("NativeBridge Throws call error: boom",
                new JSONObject(host.call("Throws", "{}")).getString("error"));
        assertTrue(new JSONObject(host.call("Throws", "not json")).getString("error").startsWith("NativeBridge Throws call error"));
    }

    @Test
    public void asyncAnswersThroughTheNativeCallbackOnTheGlThread() throws Exception {
        GameHost host = GameHost.launch();
        NativeBridge.registerAsyncFunction("Echo", (args, callback) -> callback.call(args));
        // On success callAsync returns "{}" at once; the real answer comes through callback under
        // the cookie.
        assertEquals("{}", NativeBridge.callAsync("Echo", "{\"a\":1}", 42));
        // Nothing reaches the game before the GL thread runs.
        assertNull(host.callback(42));
        host.settle();
        assertEquals("{\"a\":1}", host.callback(42));
        // An unknown async name is answered in the return value, not through the callback.
        assertEquals("{\"error\":\"NativeBridge Nope not found\"}", host.callAsync("Nope", "{}", 43));

        // Events also wait for the GL thread, so settle comes before reading them.
        NativeBridge.dispatchEvent("SomeEvent", new JSONObject().put("x", "y"));
        host.settle();
        assertEquals("{\"x\":\"y\"}", host.event("SomeEvent"));
    }
}
