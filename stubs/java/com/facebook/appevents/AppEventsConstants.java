/*
 * Stand-in for the Facebook SDK's AppEventsConstants: the event and parameter names the app uses.
 */
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_AD_IMPRESSION = "AdImpression";
    public static final String EVENT_PARAM_AD_TYPE = "ad_type";
    public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
    public static final String EVENT_PARAM_CURRENCY = "fb_currency";
    public static final String EVENT_PARAM_VALUE_TO_SUM = "_valueToSum";
}
