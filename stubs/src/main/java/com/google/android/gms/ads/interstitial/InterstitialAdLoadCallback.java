// Stand-in for Google Mobile Ads SDK class InterstitialAdLoadCallback: load result of an AdMob interstitial.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
