// Stand-in for AppLovin MAX's MaxInterstitialAdapterListener (a network adapter's interstitial callbacks).
package com.applovin.mediation.adapter.listeners;

/**
 * Only the hidden callback here; MAX's interface also declares load, display and click callbacks.
 */
public interface MaxInterstitialAdapterListener {
    void onInterstitialAdHidden();
}
