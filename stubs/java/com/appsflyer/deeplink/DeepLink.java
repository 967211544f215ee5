/*
 * Stand-in for AppsFlyer's DeepLink: the resolved link, its deep_link_value and the click's
 * parameters.
 */
package com.appsflyer.deeplink;

import org.json.JSONObject;

public class DeepLink {
    private final JSONObject clickEvent;

    public DeepLink(JSONObject clickEvent) {
        this.clickEvent = clickEvent;
    }

    /** The deep_link_value parameter of the click, or null. */
    public String getDeepLinkValue() {
        return clickEvent.optString("deep_link_value", null);
    }

    public JSONObject getClickEvent() {
        return clickEvent;
    }

    @Override
    public String toString() {
        return clickEvent.toString();
    }
}
