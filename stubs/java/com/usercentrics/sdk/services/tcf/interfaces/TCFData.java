// Stand-in for the Usercentrics SDK's TCF data: the TC string (a) and the purposes (b).
package com.usercentrics.sdk.services.tcf.interfaces;

import java.util.List;

public final class TCFData {
    public final String a;
    public final List<TCFPurpose> b;

    public TCFData(String tcString, List<TCFPurpose> purposes) {
        this.a = tcString;
        this.b = purposes;
    }
}
