/*
 * Checks the DeviceInfo bridge queries against device state set up through Robolectric shadows,
 * secure settings and JVM defaults. Most values are set before the launch and read back through
 * GameHost.call. The advertising id is looked up asynchronously from the launch, so one test polls
 * for it and another reruns the private lookup by reflection. The tablet, time zone and notch-side
 * queries follow configuration changed after the launch.
 */
package gms.deviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.WindowManager;

import com.ralvilor.mahjong.GameHost;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    /**
     * Matches a lowercase version 4 UUID: the third group starts with 4 and the fourth with 8, 9,
     * a or b.
     */
    private static final String UUID = "[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}";

    /**
     * Each query reply nests its value under result.result; the value keeps its JSON type, so
     * numbers and booleans are compared as such.
     */
    private static Object result(GameHost host, String name) throws Exception {
        return new JSONObject(host.call(name, "{}")).getJSONObject("result").get("result");
    }

    /** Runs the IDFA lookup the launch started, on this thread, from an empty id. */
    private static Object idfa(GameHost host) throws Exception {
        // The field is static, so set(null, …) resets it for the class, and the static lookup is
        // invoked with null as its receiver.
        var field = DeviceInfo.class.getDeclaredField("advertID");
        field.setAccessible(true);
        field.set(null, "");
        var request = DeviceInfo.class.getDeclaredMethod("requestIDFA", Activity.class);
        request.setAccessible(true);
        request.invoke(null, host.activity);
        return result(host, "DeviceInfo_getIDFA");
    }

    @Test
    public void everyQueryAnswersFromTheDeviceState() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Phone 7");
        ShadowBuild.setVersionRelease("15");
        Locale.setDefault(new Locale("fr", "CA"));
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier One");
        AudioManager audio = app.getSystemService(AudioManager.class);
        shadowOf(audio).setStreamMaxVolume(12);
        // 6 of a maximum of 12, which the volume level query reports as 50.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        shadowOf(audio).setOutputDevices(List.of(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        // Total, free and available blocks: at 4096-byte blocks, 5,000,000 free blocks are
        // 20,480,000,000 bytes, which the query reports as 19531 MB (divided by 1024 twice,
        // rounded down).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 6_000_000, 5_000_000, 5_000_000);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // With 3000 MB of total memory, the tier query is expected to answer low.
        memory.totalMem = 3000L * 1024 * 1024;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // Tracking is not limited and an id is set in the secure settings, so the lookup started
        // by the launch takes the id from the settings.
        Settings.Secure.putInt(app.getContentResolver(), "limit_ad_tracking", 0);
        Settings.Secure.putString(app.getContentResolver(), "advertising_id", "38400000-8cf0-11bd-b23e-10b96e40000d");

        GameHost host = GameHost.launch();
        assertEquals("Acme Phone 7", result(host, "DeviceInfo_getModel"));
        assertEquals("15", result(host, "DeviceInfo_getSystemVersion"));
        assertEquals("fr_CA", result(host, "DeviceInfo_getLocale"));
        assertEquals("CA", result(host, "DeviceInfo_getCountryCode"));
        assertEquals("fr", result(host, "DeviceInfo_getLanguageCode"));
        assertEquals("Carrier One", result(host, "DeviceInfo_getCarrierName"));
        // The default time zone is not set here, so only the form is checked: a sign followed by
        // four digits.
        assertTrue(((String) result(host, "DeviceInfo_getTimeZone")).matches("[+-]\\d{4}"));
        assertEquals(19531, result(host, "DeviceInfo_getFreeSpace"));
        assertEquals(50.0, ((Number) result(host, "DeviceInfo_getVolumeLevel")).doubleValue(), 0.001);
        assertEquals(true, result(host, "DeviceInfo_isHeadphonesConnected"));
        assertEquals(false, result(host, "DeviceInfo_isTablet"));
        assertEquals(false, result(host, "DeviceInfo_isNotchLeft"));
        assertEquals(0, result(host, "DeviceInfo_notchSize"));
        assertEquals("{\"hasInsets\":false,\"bottom\":0,\"left\":0,\"right\":0,\"top\":0}",
                new JSONObject(host.call("DeviceInfo_getSafeInsets", "{}")).getJSONObject("result").toString());
        assertEquals("low", result(host, "DeviceInfo_getDeviceTier"));
        assertTrue(((String) result(host, "DeviceInfo_getAppSetId")).matches(UUID));
        // The AppsFlyer id is only required to be nonempty and the same across two queries.
        String appsFlyerUid = (String) result(host, "DeviceInfo_getAppsFlyerUID");
        assertNotEquals("", appsFlyerUid);
        assertEquals(appsFlyerUid, result(host, "DeviceInfo_getAppsFlyerUID"));
        // The id arrives from work the launch started, so the query is polled for up to two
        // seconds until it is no longer empty.
        long end = System.currentTimeMillis() + 2000;
        while ("".equals(result(host, "DeviceInfo_getIDFA")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", result(host, "DeviceInfo_getIDFA"));
    }

    @Test
    public void idfaComesFromSettingsElsePlayServicesUnlessLimited() throws Exception {
        GameHost host = GameHost.launch();
        ContentResolver resolver = host.activity.getContentResolver();
        // No setting and no Play services: no id.
        assertEquals("", idfa(host));
        // A zeroed setting falls through to Play services, which is missing.
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 0);
        Settings.Secure.putString(resolver, "advertising_id", "00000000-0000-0000-0000-000000000000");
        assertEquals("", idfa(host));
        // With Play services the client's id is used, the same each time.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(host.activity.getPackageManager()).installPackage(gms);
        // Checked against the UUID pattern because the test does not set this value itself.
        String clientId = (String) idfa(host);
        assertTrue(clientId.matches(UUID));
        assertEquals(clientId, idfa(host));
        // A real setting wins over Play services.
        Settings.Secure.putString(resolver, "advertising_id", "settings-ad-id");
        assertEquals("settings-ad-id", idfa(host));
        // Limited tracking skips the setting, and the client then reports it limited too.
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 1);
        assertEquals("", idfa(host));
    }

    @Test
    public void tabletOffsetAndNotchSideFollowTheConfiguration() throws Exception {
        GameHost host = GameHost.launch();
        // Adding the large screen qualifier after the launch changes the configuration the tablet
        // query reads.
        RuntimeEnvironment.setQualifiers("+large");
        assertEquals(true, result(host, "DeviceInfo_isTablet"));

        TimeZone zone = TimeZone.getDefault();
        // The JVM default zone is global, so it is restored in finally for the tests that follow.
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
            // Offsets are written as a sign, two-digit hours and two-digit minutes: GMT+05:30
            // gives +0530, and GMT-08:00 keeps its minus as -0800.
            assertEquals("+0530", result(host, "DeviceInfo_getTimeZone"));
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-08:00"));
            assertEquals("-0800", result(host, "DeviceInfo_getTimeZone"));
        } finally {
            TimeZone.setDefault(zone);
        }

        // In landscape, rotation 90 puts the notch on the left and rotation 270 on the right,
        // which the notch query reports as true and then false.
        RuntimeEnvironment.setQualifiers("+land");
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        shadowOf(windows.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals(true, result(host, "DeviceInfo_isNotchLeft"));
        shadowOf(windows.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        assertEquals(false, result(host, "DeviceInfo_isNotchLeft"));
    }
}
