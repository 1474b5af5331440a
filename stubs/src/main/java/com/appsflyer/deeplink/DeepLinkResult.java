// Stand-in for AppsFlyer's deep link result (no members are read).
package com.appsflyer.deeplink;

public class DeepLinkResult {
}
