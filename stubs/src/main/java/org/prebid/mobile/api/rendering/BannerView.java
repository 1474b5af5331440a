// Stand-in for Prebid Mobile SDK class BannerView: a banner of a config id; loadAd() takes the bid response, shows an
// HTML (not VAST) winning bid's markup in a web view and tells the listener.
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.prebid.mobile.api.rendering.listeners.BannerViewListener;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler;
import org.prebid.mobile.rendering.networking.BaseNetworkTask;

public class BannerView extends FrameLayout {
    private final String configId;
    private final BannerEventHandler eventHandler;
    private BannerViewListener bannerViewListener;
    private BidResponse bidResponse;
    /** The request that fetched the bid response. */
    private BaseNetworkTask networkTask;

    public BannerView(Context context, String configId, BannerEventHandler eventHandler) {
        super(context);
        this.configId = configId;
        this.eventHandler = eventHandler;
    }

    public void setBannerListener(BannerViewListener listener) { this.bannerViewListener = listener; }

    public BidResponse getBidResponse() { return bidResponse; }

    /**
     * Prebid's loadAd() takes no argument and requests bids itself; this one is handed the
     * response and never calls onAdFailed.
     */
    public void loadAd(BidResponse bidResponse) {
        this.bidResponse = bidResponse;
        this.networkTask = new BaseNetworkTask(bidResponse.getResponseString());
        String adm = bidResponse.getWinningBid() != null ? bidResponse.getWinningBid().getAdm() : null;
        if (adm != null && !adm.contains("<VAST")) {
            WebView webView = new WebView(getContext());
            webView.loadDataWithBaseURL(null, adm, "text/html", "utf-8", null);
            addView(webView);
        }
        if (bannerViewListener == null) return;
        bannerViewListener.onAdLoaded(this);
        bannerViewListener.onAdDisplayed(this);
    }
}
