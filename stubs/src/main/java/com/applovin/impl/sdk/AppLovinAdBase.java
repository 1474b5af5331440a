// Stand-in for AppLovin's internal AppLovinAdBase (the ad object of AppLovin's own network).
package com.applovin.impl.sdk;

import com.applovin.sdk.AppLovinAd;

public class AppLovinAdBase implements AppLovinAd {
}
