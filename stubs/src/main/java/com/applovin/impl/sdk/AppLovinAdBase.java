// Stand-in for AppLovin's internal AppLovinAdBase (the ad object of AppLovin's own network): it keeps the ad server's
// response for its zone, whose ads carry the creative (ad id, HTML markup and video link).
package com.applovin.impl.sdk;

import com.applovin.sdk.AppLovinAd;
import org.json.JSONObject;

public class AppLovinAdBase implements AppLovinAd {
    protected final JSONObject fullResponse;

    public AppLovinAdBase(JSONObject fullResponse) {
        this.fullResponse = fullResponse;
    }
}
