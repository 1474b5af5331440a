// Stand-in for the Google Mobile Ads Mintegral mediation adapter class MintegralInterstitialAd: holds the Mintegral ad it shows.
package com.google.ads.mediation.mintegral.mediation;

public class MintegralInterstitialAd {
    /** The Mintegral handler this adapter shows. */
    protected Object mbInterstitialHandler;

    public MintegralInterstitialAd(Object mbInterstitialHandler) { this.mbInterstitialHandler = mbInterstitialHandler; }
}
