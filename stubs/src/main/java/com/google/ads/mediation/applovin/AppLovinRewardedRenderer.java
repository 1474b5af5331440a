// Stand-in for the Google Mobile Ads AppLovin mediation adapter class AppLovinRewardedRenderer: holds the rewarded ads by zone.
package com.google.ads.mediation.applovin;

import java.util.HashMap;

public class AppLovinRewardedRenderer {
    /** Rewarded ads by AppLovin zone id. */
    protected static final HashMap<String, Object> incentivizedAdsMap = new HashMap<>();
}
