/*
 * Stand-in for AppsFlyer's AppsFlyerConsent: the consent flags given to AppsFlyerLib.setConsentData.
 */
package com.appsflyer;

/**
 * Holds four consent flags that are fixed when it is built; toString prints them under the short
 * keys gdpr, dataUsage, adsPersonalization and adStorage.
 */
public class AppsFlyerConsent {
    public final boolean isUserSubjectToGDPR;
    public final boolean hasConsentForDataUsage;
    public final boolean hasConsentForAdsPersonalization;
    public final boolean hasConsentForAdStorage;

    public AppsFlyerConsent(boolean isUserSubjectToGDPR, boolean hasConsentForDataUsage,
                            boolean hasConsentForAdsPersonalization, boolean hasConsentForAdStorage) {
        this.isUserSubjectToGDPR = isUserSubjectToGDPR;
        this.hasConsentForDataUsage = hasConsentForDataUsage;
        this.hasConsentForAdsPersonalization = hasConsentForAdsPersonalization;
        this.hasConsentForAdStorage = hasConsentForAdStorage;
    }

    @Override
    public String toString() {
        return "AppsFlyerConsent{gdpr=" + isUserSubjectToGDPR + ", dataUsage=" + hasConsentForDataUsage
                + ", adsPersonalization=" + hasConsentForAdsPersonalization
                + ", adStorage=" + hasConsentForAdStorage + "}";
    }
}
