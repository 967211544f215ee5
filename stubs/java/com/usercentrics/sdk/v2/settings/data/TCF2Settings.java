// Stand-in for the Usercentrics SDK's TCF 2 settings: whether GDPR applies (R), whether the services
// take the overall TCF decision when none is given for them (W), and the purposes the CMP asks for.
package com.usercentrics.sdk.v2.settings.data;

import java.util.List;
import java.util.Set;

public final class TCF2Settings {
    public final boolean R;
    public final Boolean W;
    public final List<Integer> purposeIds;
    public final Set<Integer> legitimateInterestPurposeIds;
    public final int cmpId;
    public final int cmpVersion;

    public TCF2Settings(boolean gdprApplies, Boolean servicesFollowTcf, List<Integer> purposeIds,
                        Set<Integer> legitimateInterestPurposeIds, int cmpId, int cmpVersion) {
        this.R = gdprApplies;
        this.W = servicesFollowTcf;
        this.purposeIds = purposeIds;
        this.legitimateInterestPurposeIds = legitimateInterestPurposeIds;
        this.cmpId = cmpId;
        this.cmpVersion = cmpVersion;
    }
}
