// Stand-in for Meta Audience Network SDK class NativeAd: a native ad with its creative type.
package com.facebook.ads;

import java.util.Map;

public class NativeAd extends NativeAdBase {
    public enum AdCreativeType {
        IMAGE,
        VIDEO,
        UNKNOWN
    }

    private final AdCreativeType adCreativeType;

    public NativeAd(String placementId, Map<String, Object> assets, AdCreativeType adCreativeType) {
        super(placementId, assets);
        this.adCreativeType = adCreativeType;
    }

    public AdCreativeType getAdCreativeType() { return adCreativeType; }
}
