// Stand-in for AppsFlyer's deep link callback interface.
package com.appsflyer.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult result);
}
