// Stand-in for AppLovin MAX's MaxNativeAd: the assets of a native ad.
package com.applovin.mediation.nativeAds;

import android.net.Uri;

public interface MaxNativeAd {
    interface MaxNativeAdImage {
        Uri getUri();
    }

    MaxNativeAdImage getIcon();

    String getTitle();

    String getAdvertiser();

    String getBody();

    String getCallToAction();

    float getMediaContentAspectRatio();
}
