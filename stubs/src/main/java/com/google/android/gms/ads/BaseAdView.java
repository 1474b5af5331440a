// Stand-in for Google Mobile Ads SDK class BaseAdView: a banner view; loadAd() shows the creative in a web view
// and reports a load to its AdListener.
package com.google.android.gms.ads;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private String adUnitId;
    private AdSize adSize;
    private ResponseInfo responseInfo;
    /** The creative the banner shows (markup). */
    private String creative;

    protected BaseAdView(Context context) { super(context); }

    public AdListener getAdListener() { return adListener; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { this.onPaidEventListener = listener; }

    public String getAdUnitId() { return adUnitId; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public AdSize getAdSize() { return adSize; }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    public ResponseInfo getResponseInfo() { return responseInfo; }

    public String getCreative() { return creative; }

    /** Loads the given creative and tells the listener of the load and the impression. */
    public void loadAd(String creative) {
        this.creative = creative;
        this.responseInfo = new ResponseInfo(getClass().getName(), null);
        WebView webView = new WebView(getContext());
        webView.loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
        addView(webView);
        if (adListener != null) {
            adListener.onAdLoaded();
            adListener.onAdImpression();
        }
    }

    public void destroy() { adListener = null; }
}
