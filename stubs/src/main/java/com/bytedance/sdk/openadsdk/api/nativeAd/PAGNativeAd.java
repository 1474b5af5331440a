// Stand-in for Pangle SDK class PAGNativeAd: a native ad and its data.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import java.util.HashMap;
import java.util.Map;

public class PAGNativeAd {
    /** Extra info of the served ad, such as its "tag_id". */
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    private final PAGNativeAdData nativeAdData;

    public PAGNativeAd(PAGNativeAdData nativeAdData) { this.nativeAdData = nativeAdData; }

    public PAGNativeAdData getNativeAdData() { return nativeAdData; }

    public Map<String, Object> getMediaExtraInfo() { return mediaExtraInfo; }
}
