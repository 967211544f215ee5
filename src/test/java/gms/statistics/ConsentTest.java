package gms.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.preference.PreferenceManager;

import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;
import com.facebook.h0;
import com.facebook.q;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralvilor.mahjong.GameHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ConsentStatus;
import unnamed.ConsentStorageType;
import unnamed.FirstLayerView;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private static Object value(GameHost host, String name) throws Exception {
        return new JSONObject(host.call(name, "{}")).getJSONObject("result").get("value");
    }

    private static Dialog awaitFirstLayer(GameHost host) throws InterruptedException {
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == null; i++) {
            host.settle();
            Thread.sleep(20);
        }
        return ShadowDialog.getLatestDialog();
    }

    private static void assertFirebase(GameHost host, ConsentStatus status) {
        for (ConsentStorageType type : ConsentStorageType.values()) {
            assertEquals(type.name(), status, FirebaseAnalytics.getInstance(host.activity).consent.get(type));
        }
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void insideGdprFirstLayerAcceptAllGrantsEverythingAndSendsTcfConsent() throws Exception {
        GameHost host = GameHost.launch();
        assertEquals("{}", new JSONObject(host.call("AnalyticsSender_requestUsercentrics", "{}")).getJSONObject("result").toString());
        Dialog firstLayer = awaitFirstLayer(host);
        assertNotNull(firstLayer);
        assertNull(host.event("onTCFConsent"));

        firstLayer.getWindow().getDecorView().findViewWithTag(FirstLayerView.ACCEPT_ALL_TAG).performClick();
        assertEquals("{}", host.await("event onTCFConsent ", 5000));
        assertFalse(firstLayer.isShowing());
        assertTrue(q.autoLogAppEventsEnabled && h0.advertiserIdCollectionEnabled && q.u_2);
        assertFirebase(host, ConsentStatus.GRANTED);
        assertTrue(AnalyticsSender.getAdsConsentStatus());
        AppsFlyerConsent af = AppsFlyerLib.getInstance().consent;
        assertTrue(af.isUserSubjectToGDPR && af.hasConsentForDataUsage && af.hasConsentForAdsPersonalization && af.hasConsentForAdStorage);

        assertEquals(true, value(host, "AnalyticsSender_isGDPRApplies"));
        assertEquals(true, value(host, "AnalyticsSender_hasConsent"));
        assertEquals("11111111111", value(host, "AnalyticsSender_getConsentPurposeString"));
        assertEquals("01000011111", value(host, "AnalyticsSender_getLegitimateInterestsPurposeString"));
        // Without the IAB keys the answers come from the TCF cache refreshed after the choice.
        PreferenceManager.getDefaultSharedPreferences(host.activity).edit().clear().commit();
        assertEquals("11111111111", value(host, "AnalyticsSender_getConsentPurposeString"));
        assertEquals("01000011111", value(host, "AnalyticsSender_getLegitimateInterestsPurposeString"));
        assertEquals(true, value(host, "AnalyticsSender_hasConsent"));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void denyAllDeniesEveryTargetAndPurposeBitsDecideHasConsent() throws Exception {
        GameHost host = GameHost.launch();
        host.call("AnalyticsSender_requestUsercentrics", "{}");
        awaitFirstLayer(host).getWindow().getDecorView().findViewWithTag(FirstLayerView.DENY_ALL_TAG).performClick();
        assertEquals("{}", host.await("event onTCFConsent ", 5000));
        assertFalse(q.autoLogAppEventsEnabled || h0.advertiserIdCollectionEnabled);
        assertFirebase(host, ConsentStatus.DENIED);
        assertFalse(AnalyticsSender.getAdsConsentStatus());
        AppsFlyerConsent af = AppsFlyerLib.getInstance().consent;
        assertTrue(af.isUserSubjectToGDPR);
        assertFalse(af.hasConsentForDataUsage || af.hasConsentForAdsPersonalization || af.hasConsentForAdStorage);
        assertEquals(false, value(host, "AnalyticsSender_hasConsent"));
        assertEquals("00000000000", value(host, "AnalyticsSender_getConsentPurposeString"));

        // The stored IAB string rules: purposes 1, 3, 4 and 11 are needed, and 11 characters at least.
        PreferenceManager.getDefaultSharedPreferences(host.activity).edit()
                .putString("IABTCF_PurposeConsents", "10110000001").commit();
        assertEquals(true, value(host, "AnalyticsSender_hasConsent"));
        assertEquals("10110000001", value(host, "AnalyticsSender_getConsentPurposeString"));
        PreferenceManager.getDefaultSharedPreferences(host.activity).edit()
                .putString("IABTCF_PurposeConsents", "1011000000").commit();
        assertEquals(false, value(host, "AnalyticsSender_hasConsent"));

        // applyNonGDPRConsent grants every target, whatever was chosen before.
        assertEquals("{\"result\":{}}", host.call("AnalyticsSender_applyNonGDPRConsent", "{}"));
        assertFirebase(host, ConsentStatus.GRANTED);
        assertTrue(AnalyticsSender.getAdsConsentStatus() && q.autoLogAppEventsEnabled && h0.advertiserIdCollectionEnabled);
        assertFalse(AppsFlyerLib.getInstance().consent.isUserSubjectToGDPR);
        assertTrue(AppsFlyerLib.getInstance().consent.hasConsentForAdStorage);
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void outsideGdprEverythingIsGrantedWithoutFirstLayer() throws Exception {
        GameHost host = GameHost.launch();
        host.call("AnalyticsSender_requestUsercentrics", "{}");
        assertEquals("{}", host.await("event onTCFConsent ", 5000));
        assertNull(ShadowDialog.getLatestDialog());
        assertFirebase(host, ConsentStatus.GRANTED);
        assertTrue(AnalyticsSender.getAdsConsentStatus());
        assertFalse(AppsFlyerLib.getInstance().consent.isUserSubjectToGDPR);
        assertEquals(false, value(host, "AnalyticsSender_isGDPRApplies"));
        assertEquals(true, value(host, "AnalyticsSender_hasConsent"));
        assertEquals("", value(host, "AnalyticsSender_getConsentPurposeString"));
        assertEquals("", value(host, "AnalyticsSender_getLegitimateInterestsPurposeString"));

        PreferenceManager.getDefaultSharedPreferences(host.activity).edit()
                .putString("IABTCF_PurposeLegitimateInterests", "0100001111").commit();
        assertEquals("0100001111", value(host, "AnalyticsSender_getLegitimateInterestsPurposeString"));
    }
}
