// Stand-in for PubMatic OpenWrap SDK class POBInterstitial: an interstitial of an ad unit; loadAd() takes the bid and
// tells the listener, show() opens it.
package com.pubmatic.sdk.openwrap.interstitial;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBBidEvent;
import com.pubmatic.sdk.openwrap.core.POBRequest;

public class POBInterstitial implements POBBidEvent {
    /** An interstitial's events, all no-ops. */
    public abstract static class POBInterstitialListener {
        public void onAdReceived(POBInterstitial ad) {}

        public void onAdFailedToLoad(POBInterstitial ad, POBError error) {}

        public void onAdFailedToShow(POBInterstitial ad, POBError error) {}

        public void onAppLeaving(POBInterstitial ad) {}

        public void onAdOpened(POBInterstitial ad) {}

        public void onAdClosed(POBInterstitial ad) {}

        public void onAdClicked(POBInterstitial ad) {}

        public void onAdExpired(POBInterstitial ad) {}

        public void onAdImpression(POBInterstitial ad) {}
    }

    private final POBRequest adRequest;
    private POBInterstitialListener listener;
    private POBBid bid;

    public POBInterstitial(String adUnitId) { this.adRequest = new POBRequest(adUnitId); }

    public POBRequest getAdRequest() { return adRequest; }

    public void setListener(POBInterstitialListener listener) { this.listener = listener; }

    @Override
    public POBBid getBid() { return bid; }

    /**
     * Takes the bid and calls onAdReceived at once, never onAdFailedToLoad; OpenWrap's loadAd()
     * takes no bid and requests the ad itself.
     */
    public void loadAd(POBBid bid) {
        this.bid = bid;
        if (listener != null) listener.onAdReceived(this);
    }

    public boolean isReady() { return bid != null; }

    public void show() {
        if (listener == null || bid == null) return;
        listener.onAdOpened(this);
        listener.onAdImpression(this);
    }
}
