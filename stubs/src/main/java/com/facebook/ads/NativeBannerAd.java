// Stand-in for Meta Audience Network SDK class NativeBannerAd: a native banner ad.
package com.facebook.ads;

import java.util.Map;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(String placementId, Map<String, Object> assets) { super(placementId, assets); }
}
