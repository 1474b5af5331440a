// Stand-in for PubMatic OpenWrap SDK class POBRewardedAd: a rewarded ad of an ad unit; loadAd() takes the bid and
// tells the listener, show() opens it.
package com.pubmatic.sdk.rewardedad;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBBidEvent;
import com.pubmatic.sdk.openwrap.core.POBRequest;

public class POBRewardedAd implements POBBidEvent {
    /** A rewarded ad's events, all no-ops. */
    public abstract static class POBRewardedAdListener {
        public void onAdReceived(POBRewardedAd ad) {}

        public void onAdFailedToLoad(POBRewardedAd ad, POBError error) {}

        public void onAdFailedToShow(POBRewardedAd ad, POBError error) {}

        public void onAppLeaving(POBRewardedAd ad) {}

        public void onAdOpened(POBRewardedAd ad) {}

        public void onAdClosed(POBRewardedAd ad) {}

        public void onAdClicked(POBRewardedAd ad) {}

        public void onAdExpired(POBRewardedAd ad) {}

        public void onAdImpression(POBRewardedAd ad) {}
    }

    private final POBRequest adRequest;
    private POBRewardedAdListener listener;
    private POBBid bid;

    public POBRewardedAd(String adUnitId) { this.adRequest = new POBRequest(adUnitId); }

    public POBRequest getAdRequest() { return adRequest; }

    public void setListener(POBRewardedAdListener listener) { this.listener = listener; }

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
