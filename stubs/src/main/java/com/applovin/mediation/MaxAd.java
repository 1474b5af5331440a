// Stand-in for AppLovin MAX's MaxAd: the loaded ad with its ad unit, network and revenue values.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdkUtils;

public interface MaxAd {
    String getAdUnitId();

    MaxAdFormat getFormat();

    AppLovinSdkUtils.Size getSize();

    String getNetworkName();

    String getNetworkPlacement();

    String getCreativeId();

    String getAdReviewCreativeId();

    String getPlacement();

    String getDspName();

    String getDspId();

    double getRevenue();

    String getRevenuePrecision();

    String getAdValue(String key);

    MaxAdWaterfallInfo getWaterfall();

    MaxNativeAd getNativeAd();
}
