// Stand-in for BidMachine SDK class BidMachineAd: an ad; load() takes the won auction and its served ad (with the
// markup), show() reports the impression to the listener.
package io.bidmachine;

import com.explorestack.protobuf.adcom.Ad;

import io.bidmachine.models.AuctionResult;

public class BidMachineAd<SelfType, AdRequestType, AdObjectType, AdObjectParamsType, UnifiedAdRequestParamsType, AdListenerType> {
    /** An ad's load and show events. */
    public interface Listener {
        void onAdLoaded(BidMachineAd<?, ?, ?, ?, ?, ?> ad);

        void onAdImpression(BidMachineAd<?, ?, ?, ?, ?, ?> ad);
    }

    private AuctionResult auctionResult;
    private Ad ad;
    private Listener listener;

    public AuctionResult getAuctionResult() { return auctionResult; }

    public void setListener(Listener listener) { this.listener = listener; }

    public void load(AuctionResult auctionResult, Ad ad) {
        this.auctionResult = auctionResult;
        this.ad = ad;
        if (listener != null) listener.onAdLoaded(this);
    }

    public boolean canShow() { return auctionResult != null; }

    public void show() {
        if (listener != null && canShow()) listener.onAdImpression(this);
    }
}
