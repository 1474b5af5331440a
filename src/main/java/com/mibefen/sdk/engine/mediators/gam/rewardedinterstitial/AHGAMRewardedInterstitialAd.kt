/*
 * A plain nullable property that starts null and can be replaced or cleared by anyone holding this
 * object.
 */
package com.mibefen.sdk.engine.mediators.gam.rewardedinterstitial

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd

/** A Google Ad Manager rewarded interstitial handed to the engine: the engine puts the loaded ad in it and takes it out again. */
class AHGAMRewardedInterstitialAd {
    var rewardedInterstitialAd: RewardedInterstitialAd? = null
}
