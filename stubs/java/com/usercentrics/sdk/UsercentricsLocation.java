// Stand-in for the Usercentrics SDK's user location (its country code).
package com.usercentrics.sdk;

public final class UsercentricsLocation {
    public final String countryCode;

    public UsercentricsLocation(String countryCode) {
        this.countryCode = countryCode;
    }
}
