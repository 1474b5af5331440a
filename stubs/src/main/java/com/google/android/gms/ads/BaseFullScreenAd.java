// Stand-in for the Google Mobile Ads SDK's full-screen ads (interstitial, rewarded, rewarded interstitial):
// the members they share; show() opens AdActivity and reports a show and an impression to the FullScreenContentCallback;
// a loaded ad keeps the ad server's response (its markup).
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFullScreenAd {
    private final String adUnitId;
    /** The creative the ad shows (markup). */
    private final String creative;
    private final ResponseInfo responseInfo;
    /** The ad of the network that a mediation adapter served, where one did (null for AdMob's own ads). */
    private final Object mediatedAd;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    /** The web view that shows the creative, made when the ad loads. */
    private WebView webView;
    /** The ad server's response for the loaded ad. */
    private JSONObject adResponse;

    protected BaseFullScreenAd(String adUnitId, String creative) {
        this(adUnitId, creative, null, null);
    }

    /** An ad served through a mediation adapter: the adapter's class name and the network's ad. */
    protected BaseFullScreenAd(String adUnitId, String creative, String mediationAdapterClassName, Object mediatedAd) {
        this.adUnitId = adUnitId;
        this.creative = creative;
        // For AdMob's own ads, the SDK names com.google.ads.mediation.admob.AdMobAdapter; this
        // stub names the ad's own class.
        this.responseInfo = new ResponseInfo(mediationAdapterClassName != null ? mediationAdapterClassName : getClass().getName(), null);
        this.mediatedAd = mediatedAd;
    }

    public String getAdUnitId() { return adUnitId; }

    public String getCreative() { return creative; }

    /** Renders the creative in the ad's web view, as a loaded ad does. */
    protected void render(Context context) {
        try {
            adResponse = new JSONObject().put("html", creative);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        webView = new WebView(context);
        webView.loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
    }

    public WebView getWebView() { return webView; }

    public ResponseInfo getResponseInfo() { return responseInfo; }

    public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.fullScreenContentCallback = callback; }

    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { this.onPaidEventListener = listener; }

    /**
     * This fires both callbacks at once, on every call, even with a null activity, and never sends
     * onAdDismissedFullScreenContent; the SDK reports asynchronously and fails a repeated show.
     */
    protected void showContent(Activity activity) {
        if (activity != null) activity.startActivity(new Intent(activity, AdActivity.class));
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
    }
}
