// Stand-in for AppLovin's AppLovinAd (an ad of AppLovin's own network).
package com.applovin.sdk;

public interface AppLovinAd {
}
