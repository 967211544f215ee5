// Stand-in for androidx.preference.PreferenceManager (an AAR): the default preferences of the
// app, kept in the platform's default file "<package>_preferences".
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceManager {
    private PreferenceManager() {
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
