/*
 * A plain nullable property that starts null and can be replaced or cleared by anyone holding this
 * object.
 */
package com.mibefen.sdk.engine.mediators.admob.rewardedinterstitial

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd

/** An AdMob rewarded interstitial handed to the engine: the engine puts the loaded ad in it and takes it out again. */
class AHAdmobRewardedInterstitialAd {
    var rewardedInterstitialAd: RewardedInterstitialAd? = null
}
