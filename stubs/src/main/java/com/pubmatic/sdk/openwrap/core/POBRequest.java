// Stand-in for PubMatic OpenWrap SDK class POBRequest: an ad request's ad unit.
package com.pubmatic.sdk.openwrap.core;

public class POBRequest {
    private final String adUnitId;

    public POBRequest(String adUnitId) { this.adUnitId = adUnitId; }

    public String getAdUnitId() { return adUnitId; }
}
