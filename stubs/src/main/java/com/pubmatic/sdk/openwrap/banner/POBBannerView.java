// Stand-in for PubMatic OpenWrap SDK class POBBannerView: a banner of an ad unit; loadAd() takes the bid, shows its
// markup in a POBWebView and tells the listener.
package com.pubmatic.sdk.openwrap.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.view.POBWebView;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBBidEvent;
import com.pubmatic.sdk.openwrap.core.POBRequest;

public class POBBannerView extends FrameLayout implements POBBidEvent {
    /** A banner's events. */
    public interface POBBannerViewListener {
        void onAdReceived(POBBannerView view);

        void onAdFailed(POBBannerView view, POBError error);

        void onAdOpened(POBBannerView view);

        void onAdClosed(POBBannerView view);

        void onAdClicked(POBBannerView view);

        void onAppLeaving(POBBannerView view);
    }

    private final POBRequest adRequest;
    private POBBannerViewListener listener;
    private POBBid bid;

    public POBBannerView(Context context, String adUnitId) {
        super(context);
        this.adRequest = new POBRequest(adUnitId);
    }

    public POBRequest getAdRequest() { return adRequest; }

    public void setListener(POBBannerViewListener listener) { this.listener = listener; }

    @Override
    public POBBid getBid() { return bid; }

    /**
     * Renders the given bid's markup and calls onAdReceived at once, never onAdFailed; OpenWrap's
     * loadAd() takes no bid and requests the ad itself.
     */
    public void loadAd(POBBid bid) {
        this.bid = bid;
        POBWebView webView = new POBWebView(getContext());
        webView.loadDataWithBaseURL(null, bid.getRenderableContent(), "text/html", "utf-8", null);
        addView(webView);
        if (listener != null) listener.onAdReceived(this);
    }
}
