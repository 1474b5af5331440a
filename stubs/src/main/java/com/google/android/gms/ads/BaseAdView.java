// Stand-in for Google Mobile Ads SDK class BaseAdView: a banner view; loadAd() shows the creative in a web view
// and reports a load to its AdListener; it keeps the ad server's response (the markup and where it leads); a
// mediated network's banner is shown as its own view.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAdView extends FrameLayout {
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private String adUnitId;
    private AdSize adSize;
    private ResponseInfo responseInfo;
    /** The creative the banner shows (markup). */
    private String creative;
    /** The ad server's response for the shown ad. */
    private JSONObject adResponse;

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
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(creative);
        try {
            adResponse = new JSONObject().put("html", creative).put("click_url", link.find() ? link.group(1) : "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        WebView webView = new WebView(getContext());
        webView.loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
        addView(webView);
        if (adListener != null) {
            adListener.onAdLoaded();
            adListener.onAdImpression();
        }
    }

    /** Shows the banner that a mediated network served (its adapter, its view) and tells the listener of the load. */
    public void loadAd(String mediationAdapterClassName, View mediatedView) {
        this.responseInfo = new ResponseInfo(mediationAdapterClassName, null);
        addView(mediatedView);
        if (adListener != null) {
            adListener.onAdLoaded();
            adListener.onAdImpression();
        }
    }

    /**
     * This only drops the listener, and the added web view stays in place; the SDK's destroy()
     * also tears down the loaded ad.
     */
    public void destroy() { adListener = null; }
}
