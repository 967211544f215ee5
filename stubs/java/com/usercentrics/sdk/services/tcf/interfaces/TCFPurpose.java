// Stand-in for the Usercentrics SDK's TCF purpose: id (c), consent (e), legitimate interest (g);
// null when the user has not decided.
package com.usercentrics.sdk.services.tcf.interfaces;

public final class TCFPurpose {
    public final int c;
    public final Boolean e;
    public final Boolean g;

    public TCFPurpose(int id, Boolean consent, Boolean legitimateInterestConsent) {
        this.c = id;
        this.e = consent;
        this.g = legitimateInterestConsent;
    }
}
