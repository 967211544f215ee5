// Stand-in for the Usercentrics SDK's ready status: should collect consent (a), the consents (b),
// the geolocation ruleset (c) and the location (d).
package com.usercentrics.sdk;

import java.util.List;

public final class UsercentricsReadyStatus {
    public final boolean a;
    public final List<UsercentricsServiceConsent> b;
    public final GeolocationRuleset c;
    public final UsercentricsLocation d;

    public UsercentricsReadyStatus(boolean shouldCollectConsent, List<UsercentricsServiceConsent> consents,
                                   GeolocationRuleset geolocationRuleset, UsercentricsLocation location) {
        this.a = shouldCollectConsent;
        this.b = consents;
        this.c = geolocationRuleset;
        this.d = location;
    }
}
