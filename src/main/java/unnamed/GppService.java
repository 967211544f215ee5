/*
 * Builds the GPP data in refreshData and writes it to the default shared preferences. That method
 * runs again after each opt-out change and from finalizeGpp. It reads the active consent settings
 * and the stored TC string from the container.
 */
package unnamed;

import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.usercentrics.sdk.v2.settings.data.CCPASettings;

import java.util.HashMap;
import java.util.Map;

/**
 * The GPP side of the CMP: builds the sections that apply (TCF EU from the TC string, US privacy
 * from the CCPA opt-out) and publishes their ids and values in the default preferences.
 */
public final class GppService {
    private final DependencyContainer container;
    /**
     * Both fields are volatile, so a value written on one thread is seen by readers on others.
     */
    private volatile GppString gppString;
    private volatile Boolean optOut;

    public GppService(DependencyContainer container) {
        this.container = container;
    }

    public GppString getGppString() {
        return gppString;
    }

    public void finalizeGpp() {
        refreshData();
    }

    public void refreshData() {
        Map<Integer, String> sections = new HashMap<>();
        ConsentSettings settings = container.settingsState.getValue().settings;
        if (settings.isTcfEnabled()) {
            sections.put(GppSection.TCF_EU_V2, container.storage.getValue().keyValueStorage.preferences
                    .getString(TcfService.TC_STRING_KEY, ""));
        }
        CCPASettings ccpa = settings.getCcpa();
        // The US privacy value has four characters. It is "1Y", then Y or N for the opt-out ("-"
        // before any setOptOut call), then lspact. For example, opt-out false with lspact true
        // gives "1YNY".
        if (ccpa != null && ccpa.h) {
            String optedOut = optOut == null ? "-" : optOut ? "Y" : "N";
            sections.put(GppSection.US_PRIVACY, "1Y" + optedOut + (ccpa.lspact ? "Y" : "N"));
        }
        GppString data = new GppString(sections);
        gppString = data;
        android.content.SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(container.context).edit();
        // The ids come back sorted, so with both sections present this writes "2_6".
        editor.putString("IABGPP_GppSID", TextUtils.join("_", data.getSectionIds()));
        for (int id : data.getSectionIds()) {
            editor.putString("IABGPP_" + id + "_String", data.getSection(id));
        }
        editor.apply();
    }

    void setOptOut(boolean optOut) {
        this.optOut = optOut;
        refreshData();
    }
}
