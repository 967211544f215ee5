package gms.appSettings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.vizorapps.mahjong.R;

/**
 * Fragment que renderiza a tela de configurações via PreferenceFragmentCompat.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A null rootKey inflates the whole hierarchy; a non-null key opens at that nested
        // preference screen.
        setPreferencesFromResource(R.xml.app_preferences, rootKey);
    }
}
