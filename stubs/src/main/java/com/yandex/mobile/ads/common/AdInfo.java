// Stand-in for Yandex Mobile Ads SDK class AdInfo: the ad unit a loaded ad belongs to.
package com.yandex.mobile.ads.common;

public class AdInfo {
    private final String adUnitId;

    public AdInfo(String adUnitId) { this.adUnitId = adUnitId; }

    public String getAdUnitId() { return adUnitId; }
}
