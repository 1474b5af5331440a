// Stand-in for Google Mobile Ads SDK class RewardedInterstitialAdLoadCallback: load result of a rewarded interstitial.
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedInterstitialAdLoadCallback extends AdLoadCallback<RewardedInterstitialAd> {
}
