/*
 * Wraps the SDK's preferences so it can write string values.
 */
package unnamed;

import android.content.SharedPreferences;

/**
 * The consent SDK's own preferences file.
 */
public final class KeyValueStorage {
    public final SharedPreferences preferences;

    public KeyValueStorage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void put(String key, String value) {
        // apply updates the values in memory at once and writes them to disk in the background.
        preferences.edit().putString(key, value).apply();
    }
}
