// Stand-in for the Usercentrics SDK's CCPA data: version (a), notice given (b), opted out (c),
// LSPA covered transaction (d); toUSPString gives the IAB US privacy string, e.g. "1YYN".
package com.usercentrics.ccpa;

public final class CCPAData {
    public final int a;
    public final boolean b;
    public final boolean c;
    public final boolean d;

    public CCPAData(int version, boolean noticeGiven, boolean optedOut, boolean lspact) {
        this.a = version;
        this.b = noticeGiven;
        this.c = optedOut;
        this.d = lspact;
    }

    public String toUSPString() {
        return a + (b ? "Y" : "N") + (c ? "Y" : "N") + (d ? "Y" : "N");
    }
}
