/*
 * Stores string key/value pairs in a private SharedPreferences file and exposes get and set to the
 * native side through NativeBridge. init must run first: it stores the Activity that every
 * preference lookup and the backup notification use, so any call before init fails on the null
 * activity. JSON requests pass through buildGetResult and buildSetResult, which read "key" (and
 * "value") and call the plain string accessors. Each write is applied and then reported to
 * BackupManager so BackupAgent can include the change.
 */
package gms.secureStorage;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import gms.nativeBridge.NativeBridge;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FunctionDispatcher;

public class SecureStorage {
    /**
     * JSON field names: requests carry key and value, and get replies carry result.
     */
    private static final String resultKey = "result";
    private static final String keyKey = "key";
    private static final String valueKey = "value";
    private static Activity activity;

    public static JSONObject setStorageValueFromJson(JSONObject data) {
        return buildSetResult(data);
    }

    public static JSONObject getStorageValueFromJson(JSONObject data) {
        return buildGetResult(data);
    }

    /**
     * The file name comes from the backup-name manifest meta-data entry. It falls back to
     * "SecureStorage" when the entry or all meta-data is absent (the "no-value" sentinel) or the
     * package lookup fails. BackupAgent reads the same entry, so renaming here separates stored
     * values from what gets backed up.
     */
    private static SharedPreferences getGCMPreferences() {
        String backupName = "SecureStorage";
        try {
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData;
            backupName = metaData == null ? "no-value" : metaData.getString("com.zenvoro.backup_name", "no-value");
            if (backupName.compareTo("no-value") == 0) {
                backupName = "SecureStorage";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return activity.getSharedPreferences(
                backupName, Context.MODE_PRIVATE);
    }

    public static String getStorageValue(String key) {
        // A key that was never stored yields the empty string, so callers cannot tell it from a
        // key stored as "".
        return getGCMPreferences()
                .getString(key, "");
    }

    public static void init(Activity activity) {
        // The activity is stored before the names are registered, so calls that arrive through
        // these names find a non-null activity.
        SecureStorage.activity = activity;
        NativeBridge.registerFunction(
                "SecureStorage_getStorageValue",
                new FunctionDispatcher(27));

        NativeBridge.registerFunction(
                "SecureStorage_setStorageValue",
                new FunctionDispatcher(28));
    }

    private static JSONObject buildGetResult(JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            // If "key" is missing, the exception is printed and an empty object without "result"
            // is returned.
            final String key = data.getString(keyKey);
            final String value = getStorageValue(key);
            result.put(resultKey, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static JSONObject buildSetResult(JSONObject data) {
        final JSONObject result = new JSONObject();
        try {
            final String key = data.getString(keyKey);
            final String value = data.getString(valueKey);
            SecureStorage.setStorageValue(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is always an empty object, whether or not the write happened; a missing key or
        // value skips the write entirely.
        return result;
    }

    public static void setStorageValue(String key, String value) {
        SharedPreferences sharedPref = SecureStorage.getGCMPreferences();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // apply() commits to memory at once and writes the file in the background, so the backup
        // notification below may come before the file is on disk.
        editor.apply();
        // Tells the backup service that this package's data changed; BackupAgent only backs the
        // file up when the backup-name meta-data entry is set.
        BackupManager.dataChanged(activity.getPackageName());
    }
}
