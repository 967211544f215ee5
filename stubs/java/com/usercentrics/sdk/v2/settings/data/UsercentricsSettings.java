// Stand-in for the Usercentrics settings as the server sends them: TCF 2 (tcf2, null when TCF is
// off), A/B variants (D), CCPA (u, null when not configured), GPP on (v), and what the SDK reads
// besides: version, language, default consent, first-layer texts and mediated SDKs.
package com.usercentrics.sdk.v2.settings.data;

import java.util.Map;

public final class UsercentricsSettings {
    public final String version;
    public final String language;
    public final boolean defaultConsent;
    public final TCF2Settings tcf2;
    public final VariantsSettings D;
    public final CCPASettings u;
    public final boolean v;
    public final Map<String, String> firstLayerTexts;
    public final Map<String, String> mediatedSdks;

    public UsercentricsSettings(String version, String language, boolean defaultConsent,
                                TCF2Settings tcf2, VariantsSettings variants, CCPASettings ccpa, boolean gppEnabled,
                                Map<String, String> firstLayerTexts, Map<String, String> mediatedSdks) {
        this.version = version;
        this.language = language;
        this.defaultConsent = defaultConsent;
        this.tcf2 = tcf2;
        this.D = variants;
        this.u = ccpa;
        this.v = gppEnabled;
        this.firstLayerTexts = firstLayerTexts;
        this.mediatedSdks = mediatedSdks;
    }
}
