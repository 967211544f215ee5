/*
 * Gathers device facts (identifiers, locale, hardware, audio and screen-cutout data) and exposes
 * each to native code as a NativeBridge handler returning a JSONObject, mostly under a "result"
 * key. init reads CPU frequency, core count and total RAM once into static fields, which the
 * device-tier handler and the public getters later read. It also starts a background thread for
 * the advertising id and an asynchronous App Set ID request; both fill static strings later, and
 * until they do their handlers return empty strings. Handlers use the activity, or its application
 * context, captured by init.
 */
package gms.deviceInfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import gms.nativeBridge.NativeBridge;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo
{
    /**
     * Set by requestIDFA on a background thread and read by idfaResult; stays empty when tracking
     * is limited or no id can be read.
     */
    private static String advertID = "";
    /**
     * Set by the App Set ID success listener; empty until it fires, and for good if the request
     * fails.
     */
    private static String appSetID = "";

    /**
     * Total device RAM in megabytes, fixed once init has run.
     */
    private static int gTotalDeviceMemory;
    private static int gTotalProcessorCore;
    /**
     * Maximum frequency of cpu0 in MHz, or -1 when the sysfs file cannot be read.
     */
    private static int gProcessorFreqMHz;
    /**
     * Shared by getMemoryUsedJava and getUsedRam for Java heap figures.
     */
    private static final Runtime gRuntime = Runtime.getRuntime();

    public static void init(Activity activity)
    {
        // The advertising id lookup runs on its own thread because
        // AdvertisingIdClient.getAdvertisingIdInfo blocks and must not be called on the main
        // thread.
        new Thread(() -> startRequestIdfa(activity)).start();

        Context context = activity.getApplicationContext();
        Runtime runtime = Runtime.getRuntime();

        // Initialize device tier constants
        gProcessorFreqMHz = getProcessorFreqMHz();
        // Counts the processors available to the VM, which the tier rule compares against 8.
        gTotalProcessorCore = runtime.availableProcessors();
        gTotalDeviceMemory = initTotalDeviceMemory(activity);

        // Request App Set ID
        try
        {
            // Only success is handled, so a failed task leaves appSetID empty; exceptions thrown
            // while creating the request are logged and ignored.
            com.google.android.gms.tasks.Task<com.google.android.gms.appset.AppSetIdInfo> task = AppSet.getClient(context).getAppSetIdInfo();
            task.addOnSuccessListener(appSetIdInfo -> saveAppSetId(appSetIdInfo));
        }
        catch (Exception exception)
        {
            Log.i("DeviceInfo AppSetId", exception.toString());
        }

        // Handlers receive the JSON parameters, but none of them reads any.
        NativeBridge.registerFunction("DeviceInfo_getFreeSpace", (parameters) ->
        {
            return freeSpaceResult(parameters);
        });

        NativeBridge.registerFunction("DeviceInfo_getModel", (parameters) ->
        {
            return modelResult(parameters);
        });

        NativeBridge.registerFunction("DeviceInfo_getSystemVersion", (parameters) ->
        {
            return systemVersionResult(parameters);
        });

        NativeBridge.registerFunction("DeviceInfo_getLocale", (parameters) ->
        {
            return localeResult(parameters);
        });

        NativeBridge.registerFunction("DeviceInfo_getCountryCode", (parameters) ->
        {
            return countryCodeResult(parameters);
        });

        NativeBridge.registerFunction("DeviceInfo_getLanguageCode", (parameters) ->
        {
            return languageCodeResult(parameters);
        });

        NativeBridge.registerFunction("DeviceInfo_getCarrierName", (parameters) ->
        {
            return carrierNameResult(activity, parameters);
        });

        NativeBridge.registerFunction("DeviceInfo_getTimeZone", (parameters) ->
        {
            return timeZoneResult(parameters);
        });

        NativeBridge.registerFunction("DeviceInfo_getIDFA", (parameters) ->
        {
            return idfaResult(parameters);
        });

        NativeBridge.registerFunction("DeviceInfo_getAppSetId", (parameters) ->
        {
            return appSetIdResult(parameters);
        });

        NativeBridge.registerFunction("DeviceInfo_getAppsFlyerUID", (parameters) ->
        {
            return appsFlyerUidResult(activity, parameters);
        });

        NativeBridge.registerFunction("DeviceInfo_isTablet", (parameters) ->
        {
            return isTabletResult(context, parameters);
        });

        NativeBridge.registerFunction("DeviceInfo_isHeadphonesConnected", (parameters) ->
        {
            return headphonesResult(context, parameters);
        });

        NativeBridge.registerFunction("DeviceInfo_getVolumeLevel", (parameters) ->
        {
            return volumeLevelResult(context, parameters);
        });

        NativeBridge.registerFunction("DeviceInfo_isNotchLeft", (parameters) ->
        {
            // Returns true only for landscape at ROTATION_90; see notchLeftResult.
            return notchLeftResult(context, parameters);
        });

        NativeBridge.registerFunction("DeviceInfo_notchSize", (parameters) ->
        {
             // Returns the first non-zero of the left, right and top insets, not only the left
             // one; see notchSizeResult.
             return notchSizeResult(activity, parameters);
        });

        NativeBridge.registerFunction("DeviceInfo_getSafeInsets", (parameters) ->
        {
            return safeInsetsResult(activity, parameters);
        });

        NativeBridge.registerFunction("DeviceInfo_getDeviceTier", (parameters) ->
        {
            return deviceTierResult(parameters);
        });
    }

    /**
     * totalMem is in bytes, and dividing by 1024 twice gives megabytes, e.g. 6,442,450,944 bytes
     * gives 6144.
     */
    public static int initTotalDeviceMemory(Activity activity)
    {
        ActivityManager activityManager = (ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        return (int) (memoryInfo.totalMem / 1024 / 1024);
    }

    private static int getProcessorFreqMHz()
    {
        // Stays -1 when the file is missing or unparsable, which fails every tier threshold and
        // makes the device "low".
        int result = -1;

        try
        {
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            String line = reader.readLine();
            reader.close();

            // The file holds kilohertz, so dividing by 1000 gives MHz, e.g. 2841600 becomes 2841.
            long frequency = Integer.parseInt(line);
            result = (int) (frequency / 1000);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    private static boolean isGoogleServiceAvailable(Activity activity)
    {
        try
        {
            // Any exception counts as unavailable, which skips the Play Services fallback in
            // requestIDFA.
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
        }
        catch (Exception exception)
        {
            return false;
        }
    }

    private static void startRequestIdfa(Activity activity)
    {
        requestIDFA(activity);
    }

    private static void saveAppSetId(AppSetIdInfo appSetIdInfo)
    {
        appSetID = appSetIdInfo.getId();
    }

    // Function result
    private static JSONObject safeInsetsResult(Activity activity, JSONObject parameters)
    {
        boolean hasNotch = false;

        int bottom = 0;
        int left = 0;
        int right = 0;
        int top = 0;

        // Cutout APIs exist only from Android 9 (P); earlier devices report hasInsets false and
        // all zeros.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            DisplayCutout displayCutout = null;
            WindowInsets windowInsets = null;

            // Root insets are null while the decor view is not attached, so an early call also
            // yields zeros.
            if (activity.getWindow() != null && activity.getWindow().getDecorView() != null)
            {
                windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            }

            if (windowInsets != null)
            {
                displayCutout = windowInsets.getDisplayCutout();
            }

            if (displayCutout != null)
            {
                List<Rect> boundingRects = displayCutout.getBoundingRects();

                // hasInsets reports whether a cutout with at least one bounding rectangle exists,
                // not whether any safe inset is non-zero.
                if (boundingRects != null && boundingRects.size() != 0)
                {
                    hasNotch = true;

                    bottom = displayCutout.getSafeInsetBottom();
                    left = displayCutout.getSafeInsetLeft();
                    right = displayCutout.getSafeInsetRight();
                    top = displayCutout.getSafeInsetTop();
                }
            }
        }

        JSONObject result = new JSONObject();

        try
        {
            result.put("hasInsets", hasNotch);
            result.put("bottom", bottom);
            result.put("left", left);
            result.put("right", right);
            result.put("top", top);
        }
        catch (JSONException exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    // Function result
    private static JSONObject deviceTierResult(JSONObject parameters)
    {
        JSONObject result = new JSONObject();

        try
        {
            String deviceTier = "low";

            // All three thresholds must hold for a tier, e.g. 8 cores, 2400 MHz and 8000 MB fail
            // "high" on frequency but meet "medium"; fewer than 8 cores always gives "low".
            if (gTotalProcessorCore >= 8 && gProcessorFreqMHz >= 2500 && gTotalDeviceMemory >= 6000)
            {
                deviceTier = "high";
            }
            else if (gTotalProcessorCore >= 8 && gProcessorFreqMHz >= 2000 && gTotalDeviceMemory >= 4000)
            {
                deviceTier = "medium";
            }

            result.put("result", deviceTier);
        }
        catch (JSONException exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    // Function result
    private static JSONObject idfaResult(JSONObject parameters)
    {
        JSONObject result = new JSONObject();

        try
        {
            // Returns whatever the background lookup has stored so far, so an early call gets an
            // empty string.
            result.put("result", advertID);
        }
        catch (JSONException exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    // Function result
    private static JSONObject appSetIdResult(JSONObject parameters)
    {
        JSONObject result = new JSONObject();

        try
        {
            result.put("result", appSetID);
        }
        catch (JSONException exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    // Function result
    private static JSONObject appsFlyerUidResult(Activity activity, JSONObject parameters)
    {
        JSONObject result = new JSONObject();

        try
        {
            AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
            // If the UID is null, put removes the key and the result object comes back empty.
            String appsFlyerUid = appsFlyerLib.getAppsFlyerUID(activity);

            result.put("result", appsFlyerUid);
        }
        catch (JSONException exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    // Function result
    private static JSONObject systemVersionResult(JSONObject parameters)
    {
        JSONObject result = new JSONObject();

        try
        {
            String systemVersion = Build.VERSION.RELEASE;

            result.put("result", systemVersion);
        }
        catch (JSONException exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    // Function result
    private static JSONObject modelResult(JSONObject parameters)
    {
        JSONObject result = new JSONObject();

        try
        {
            // Joins manufacturer and model with one space.
            String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;

            result.put("result", deviceModel);
        }
        catch (JSONException exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    // Function result
    private static JSONObject localeResult(JSONObject parameters)
    {
        JSONObject result = new JSONObject();

        try
        {
            Locale locale = Locale.getDefault();
            // Locale.toString joins language and country with an underscore, e.g. "en_US", unlike
            // the bare "en" that languageCodeResult returns.
            String languageCode = locale.toString();

            result.put("result", languageCode);
        }
        catch (JSONException exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    // Function result
    private static JSONObject countryCodeResult(JSONObject parameters)
    {
        JSONObject result = new JSONObject();

        try
        {
            Locale locale = Locale.getDefault();
            // Empty when the default locale has no country.
            String country = locale.getCountry();

            result.put("result", country);
        }
        catch (JSONException exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    // Function result
    private static JSONObject languageCodeResult(JSONObject parameters)
    {
        JSONObject result = new JSONObject();

        try
        {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();

            result.put("result", language);
        }
        catch (JSONException exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    // Function result
    private static JSONObject carrierNameResult(Activity activity, JSONObject parameters)
    {
        JSONObject result = new JSONObject();

        try
        {
            String carrierName = "";
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager != null)
            {
                // Name of the currently registered network operator; stays empty when no telephony
                // service exists.
                carrierName = telephonyManager.getNetworkOperatorName();
            }

            result.put("result", carrierName);
        }
        catch (JSONException exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    // Function result
    private static JSONObject timeZoneResult(JSONObject parameters)
    {
        JSONObject result = new JSONObject();

        try
        {
            // The GMT calendar only supplies the current instant; SimpleDateFormat formats in the
            // device's default zone, so "Z" yields the local offset, e.g. "+0300" or "-0500".
            Date now = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
            SimpleDateFormat rawOffsetFormatter = new SimpleDateFormat("Z");
            String timeZone = rawOffsetFormatter.format(now);

            result.put("result", timeZone);
        }
        catch (JSONException exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    public static long getMemoryUsedJava()
    {
        // Bytes of Java heap in use: allocated heap minus its free part.
        return gRuntime.totalMemory() - gRuntime.freeMemory();
    }

    public static int getDeviceRam()
    {
        return gTotalDeviceMemory;
    }

    public static int getDeviceProcessorCores()
    {
        return gTotalProcessorCore;
    }

    public static int getDeviceProcessorFreq()
    {
        return gProcessorFreqMHz;
    }

    public static int getUsedRam()
    {
        // Java heap in use plus native heap allocated, each truncated to MB before adding, e.g.
        // 120 + 85 gives 205.
        long usedMemory = (gRuntime.totalMemory() - gRuntime.freeMemory()) / 1024 / 1024;
        long allocatedMemory = Debug.getNativeHeapAllocatedSize() / 1024 / 1024;

        return (int) (usedMemory + allocatedMemory);
    }

    // Function result
    private static JSONObject isTabletResult(Context context, JSONObject parameters)
    {
        // The mask keeps only the screen-size bits; since the size constants rise with size, both
        // LARGE and XLARGE count as tablets.
        boolean isTablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        JSONObject result = new JSONObject();

        try
        {
            result.put("result", isTablet);
        }
        catch (JSONException exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    // Function result
    private static JSONObject headphonesResult(Context context, JSONObject parameters)
    {
        // Retrieve AudioManager
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Get output devices and look for headphones
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        boolean isHeadphonesConnected = false;

        for(AudioDeviceInfo device : devices)
        {
            int type = device.getType();

            // Only wired headphones, wired headsets and Bluetooth A2DP count; any other output
            // leaves the flag false.
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)
            {
                isHeadphonesConnected = true;
            }
        }

        JSONObject result = new JSONObject();

        try
        {
            result.put("result", isHeadphonesConnected);
        }
        catch (JSONException exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    // Function result
    private static JSONObject volumeLevelResult(Context context, JSONObject parameters)
    {
        // Retrieve AudioManager
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Get volume
        float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float volumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Float division gives the music volume as a percentage of its maximum, e.g. 7 of 15 gives
        // about 46.67, where integer division would give 0.
        float volumeLevel = (volume / volumeMax) * 100.0f;

        JSONObject result = new JSONObject();

        try
        {
            result.put("result", volumeLevel);
        }
        catch (JSONException exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    // Function result
    private static JSONObject notchLeftResult(Context context, JSONObject parameters)
    {
        Configuration configuration = context.getResources().getConfiguration();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Rotation is read from the default display; landscape at ROTATION_270 therefore reports
        // false.
        int rotation = manager.getDefaultDisplay().getRotation();
        boolean isNotchLeft = false;

        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && rotation == Surface.ROTATION_90)
        {
            isNotchLeft = true;
        }

        JSONObject result = new JSONObject();

        try
        {
            result.put("result", isNotchLeft);
        }
        catch (JSONException exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    // Function result
    private static JSONObject notchSizeResult(Activity activity, JSONObject parameters)
    {
        int notchSize = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            DisplayCutout displayCutout = null;
            WindowInsets windowInsets = null;

            if (activity.getWindow() != null && activity.getWindow().getDecorView() != null)
            {
                windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            }

            if (windowInsets != null)
            {
                displayCutout = windowInsets.getDisplayCutout();
            }

            if (null != displayCutout)
            {
                // The bottom inset is never considered, e.g. left 0, right 0, top 80 and bottom 40
                // give 80, and only a bottom cutout gives 0.
                if (displayCutout.getSafeInsetLeft() != 0)
                {
                    notchSize = displayCutout.getSafeInsetLeft();
                }
                else if (displayCutout.getSafeInsetRight() != 0)
                {
                    notchSize = displayCutout.getSafeInsetRight();
                }
                else if (displayCutout.getSafeInsetTop() != 0)
                {
                    notchSize = displayCutout.getSafeInsetTop();
                }
            }
        }

        JSONObject result = new JSONObject();

        try
        {
            result.put("result", notchSize);
        }
        catch (JSONException exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    // Function result
    private static JSONObject freeSpaceResult(JSONObject parameters)
    {
        JSONObject result = new JSONObject();

        try
        {
            // Measures the filesystem that holds the external storage directory.
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());

            long availableBlocks = statFs.getAvailableBlocksLong();
            long blockSize = statFs.getBlockSizeLong();

            // Available blocks times block size gives free bytes, e.g. 1,000,000 × 4096 =
            // 4,096,000,000 bytes, which is 3906 MB after the two divisions.
            long freeSpace = availableBlocks * blockSize;
            long freeSpaceMB = freeSpace / 1024 / 1024;

            result.put("result", (int) freeSpaceMB);
        }
        catch (JSONException exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    private static void requestIDFA(Activity activity)
    {
        try
        {
            ContentResolver contentResolver = activity.getContentResolver();
            // Secure settings are tried first; getInt throws SettingNotFoundException when the key
            // is absent, which skips straight to the Play Services fallback.
            final int resultLimitAdTrackingEnabled = Settings.Secure.getInt(contentResolver, "limit_ad_tracking");

            if (resultLimitAdTrackingEnabled == 0)
            {
                final String settingsResult = Settings.Secure.getString(contentResolver, "advertising_id");

                // An id containing "000000" is rejected and falls through to the fallback; an
                // accepted one returns at once so the fallback is not run.
                if (settingsResult != null && !settingsResult.contains("000000"))
                {
                    advertID = settingsResult;
                    return;
                }
            }
        }
        catch (Settings.SettingNotFoundException exception) {}

        // Fall back to the Play Services advertising id
        if (DeviceInfo.isGoogleServiceAvailable(activity))
        {
            AdvertisingIdClient.Info adInfo = null;

            try
            {
                // Blocking call; any exception is logged and leaves adInfo null, so advertID stays
                // unchanged.
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
            }
            catch (Exception exception)
            {
                Log.i("DeviceInfo", exception.toString());
            }

            if (adInfo != null)
            {
                // The id is stored only when ad tracking is not limited; otherwise advertID keeps
                // its previous value.
                final boolean isLimitTrackingEnabled = adInfo.isLimitAdTrackingEnabled();

                if (!isLimitTrackingEnabled)
                {
                    advertID = adInfo.getId();
                }
            }
        }
    }
}
