/*
 * Exposes the app's version name, version code and an APK checksum to native code by registering
 * three named handlers with NativeBridge, each returning a JSONObject whose "result" key holds a
 * string. init starts an asynchronous checksum request before registering the handlers, and that
 * request's callback later hex-encodes the first returned checksum into a shared static string.
 * Until the callback runs, or on devices below Android 12 (S) where no request is made, the
 * checksum handler returns an empty string. A failed version lookup returns an object with no
 * "result" key.
 */
package gms.buildData;

import android.app.Activity;
import android.content.pm.ApkChecksum;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import gms.nativeBridge.NativeBridge;

import java.util.List;

import org.json.JSONObject;

public class BuildData
{
    /**
     * Written by the checksum callback and read by the checksum handler; stays empty until the
     * callback has stored a value.
     */
    private static String _appCheckSum = "";

    public static void init(Activity activity)
    {
        requestCheckSum(activity);

        // Each lambda captures the activity passed to init, so every call queries that activity's
        // package manager afresh.
        NativeBridge.registerFunction("BuildData_getVersionName", (parameters) ->
        {
            return versionNameResult(activity, parameters);
        });

        NativeBridge.registerFunction("BuildData_getVersionCode", (parameters) ->
        {
            return versionCodeResult(activity, parameters);
        });

        NativeBridge.registerFunction("BuildData_getAppCheckSum", (parameters) ->
        {
            return appCheckSumResult(parameters);
        });
    }

    // Function result
    private static JSONObject versionNameResult(Activity activity, JSONObject parameters)
    {
        JSONObject result = new JSONObject();

        try
        {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo (activity.getPackageName(), 0);
            String versionName = packageInfo.versionName;

            // String.valueOf turns a null versionName into the text "null" instead of dropping the
            // key.
            result.put("result", String.valueOf(versionName));
        }
        catch(Exception exception)
        {
            // No changes
        }

        return result;
    }

    private static JSONObject versionCodeResult(Activity activity, JSONObject parameters)
    {
        JSONObject result = new JSONObject();

        try
        {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo (activity.getPackageName(), 0);
            // From Android 9 (P) the long version code, which also carries the major part, is
            // read; older devices fall back to the int field.
            long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;

            result.put("result", String.valueOf(versionCode));
        }
        catch(Exception exception)
        {
            // No changes
        }

        return result;
    }

    private static JSONObject appCheckSumResult(JSONObject parameters)
    {
        JSONObject result = new JSONObject();

        try
        {
            result.put("result", _appCheckSum);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    private static String bytesToHex(byte[] bytes)
    {
        // Each byte becomes exactly two hex characters, so the builder is sized to twice the byte
        // count.
        StringBuilder result = new StringBuilder(bytes.length * 2);

        for(byte _byte : bytes)
        {
            // Masking with 0xFF maps the signed byte to 0–255, so -1 gives "ff" rather than
            // "ffffffff"; values below 16, such as 0x0a, give one digit, so a '0' is prefixed to
            // keep two characters per byte.
            String hexString = Integer.toHexString(_byte & 0xFF);

            if(hexString.length() == 1)
            {
                result.append('0');
            }

            result.append(hexString);
        }

        return result.toString();
    }

    private static void storeChecksum(List<ApkChecksum> checksums)
    {
        // Only the first checksum in the delivered list is kept.
        ApkChecksum checksum = checksums.get(0);

        byte[] hashSum = checksum.getValue();

        _appCheckSum = bytesToHex(hashSum);
    }

    private static void requestCheckSum(Activity activity)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            try
            {
                // The checksums arrive later through the callback, which hands them to
                // storeChecksum; errors raised while making the request are only printed.
                activity.getPackageManager().requestChecksums(activity.getPackageName(), true, 32, PackageManager.TRUST_ALL, checksums -> storeChecksum(checksums));
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }
}
