// Stand-in for the Mintegral custom AdMob adapter class MBridgeCustomAdapterInterstitialVideoNative: holds the
// Mintegral handler it shows.
package com.mbrg.adapter.custom.interstitialvideoanativedapter;

public class MBridgeCustomAdapterInterstitialVideoNative {
    private final Object mbInterstitialVideoHandler;

    public MBridgeCustomAdapterInterstitialVideoNative(Object mbInterstitialVideoHandler) {
        this.mbInterstitialVideoHandler = mbInterstitialVideoHandler;
    }
}
