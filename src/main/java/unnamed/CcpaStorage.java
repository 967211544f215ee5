package unnamed;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.usercentrics.ccpa.CCPAData;

/**
 * Publishes the CCPA data as the IAB US privacy string in the default preferences.
 */
public final class CcpaStorage {
    private final Context context;

    public CcpaStorage(Context context) {
        this.context = context;
    }

    public void save(CCPAData data) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("IABUSPrivacy_String", data.toUSPString())
                .apply();
    }
}
