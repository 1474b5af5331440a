// Stand-in for the Google Mobile Ads Mintegral mediation adapter class MintegralRewardedAd: holds the Mintegral ad it shows.
package com.google.ads.mediation.mintegral.mediation;

public class MintegralRewardedAd {
    /** The Mintegral handler this adapter shows. */
    protected Object mbRewardVideoHandler;

    public MintegralRewardedAd(Object mbRewardVideoHandler) { this.mbRewardVideoHandler = mbRewardVideoHandler; }
}
