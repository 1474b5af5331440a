// Stand-in for Prebid Mobile SDK class InterstitialAdUnit: an interstitial of a config id; loadAd() takes the bid
// response and tells the listener, show() displays it through its controller.
package org.prebid.mobile.api.rendering;

import android.content.Context;

import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.display.InterstitialController;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler;
import org.prebid.mobile.rendering.networking.BaseNetworkTask;

public class InterstitialAdUnit {
    private final String configId;
    private final InterstitialEventHandler eventHandler;
    private final PrebidMobileInterstitialControllerInterface interstitialController;
    private InterstitialAdUnitListener adUnitListener;
    private BidResponse bidResponse;
    /** The request that fetched the bid response. */
    private BaseNetworkTask networkTask;
    /** Who shows the loaded ad: Prebid when it won the bid, else the primary ad server (GAM). */
    private String interstitialAdUnitState = "READY_FOR_LOAD";

    public InterstitialAdUnit(Context context, String configId, InterstitialEventHandler eventHandler) {
        this.configId = configId;
        this.eventHandler = eventHandler;
        this.interstitialController = new InterstitialController(context);
    }

    public void setInterstitialAdUnitListener(InterstitialAdUnitListener listener) { this.adUnitListener = listener; }

    public BidResponse getBidResponse() { return bidResponse; }

    /**
     * Prebid's loadAd() takes no argument and fetches the bid itself; this one is handed the
     * response.
     */
    public void loadAd(BidResponse bidResponse) {
        this.bidResponse = bidResponse;
        this.networkTask = new BaseNetworkTask(bidResponse.getResponseString());
        interstitialAdUnitState = bidResponse.getWinningBid() != null ? "READY_TO_DISPLAY_PREBID" : "READY_TO_DISPLAY_GAM";
        if (adUnitListener != null) adUnitListener.onAdLoaded(this);
    }

    /**
     * Prebid has the event handler show the ad when GAM won; this always uses the controller.
     */
    public void show() {
        if (bidResponse == null) return;
        interstitialController.show();
        if (adUnitListener != null) adUnitListener.onAdDisplayed(this);
    }
}
