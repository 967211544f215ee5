// Stand-in for the Usercentrics SDK's CCPA settings: signalled through GPP (a), CCPA active (h),
// LSPA covered transaction (lspact).
package com.usercentrics.sdk.v2.settings.data;

public final class CCPASettings {
    public final boolean a;
    public final boolean h;
    public final boolean lspact;

    public CCPASettings(boolean gppSignaling, boolean active, boolean lspact) {
        this.a = gppSignaling;
        this.h = active;
        this.lspact = lspact;
    }
}
