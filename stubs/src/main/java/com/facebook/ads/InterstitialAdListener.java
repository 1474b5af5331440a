// Stand-in for Meta Audience Network SDK interface InterstitialAdListener: an interstitial's show events.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
