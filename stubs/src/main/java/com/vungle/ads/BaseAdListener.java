// Stand-in for Vungle SDK interface BaseAdListener: an ad's load, show and impression events.
package com.vungle.ads;

public interface BaseAdListener {
    void onAdLoaded(BaseAd baseAd);

    void onAdStart(BaseAd baseAd);

    void onAdImpression(BaseAd baseAd);

    default void onAdEnd(BaseAd baseAd) {}

    default void onAdClicked(BaseAd baseAd) {}
}
