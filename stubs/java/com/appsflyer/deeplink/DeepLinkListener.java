/*
 * Stand-in for AppsFlyer's DeepLinkListener: told the outcome of deep-link resolution on start.
 */
package com.appsflyer.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult result);
}
