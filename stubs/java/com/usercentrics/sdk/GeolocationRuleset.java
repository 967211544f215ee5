// Stand-in for the Usercentrics SDK's geolocation ruleset answer: the active settings id (a) and
// whether the banner is required at the user's location (b).
package com.usercentrics.sdk;

public final class GeolocationRuleset {
    public final String a;
    public final boolean b;

    public GeolocationRuleset(String activeSettingsId, boolean bannerRequiredAtLocation) {
        this.a = activeSettingsId;
        this.b = bannerRequiredAtLocation;
    }
}
