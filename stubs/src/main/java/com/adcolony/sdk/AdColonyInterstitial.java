// Stand-in for AdColony SDK class AdColonyInterstitial: a filled interstitial of a zone, with its markup; show()
// tells its listener it opened.
package com.adcolony.sdk;

import android.content.Context;
import android.webkit.WebView;

public class AdColonyInterstitial {
    private final String zoneID;
    private final String markup;
    private WebView webView;
    private AdColonyInterstitialListener listener;

    public AdColonyInterstitial(String zoneID, String markup, AdColonyInterstitialListener listener) {
        this.zoneID = zoneID;
        this.markup = markup;
        this.listener = listener;
    }

    public String getZoneID() { return zoneID; }

    public String getMarkup() { return markup; }

    /** Shows the markup in the ad's web view. */
    void render(Context context) {
        webView = new WebView(context);
        webView.loadDataWithBaseURL(null, markup, "text/html", "utf-8", null);
    }

    public WebView getWebView() { return webView; }

    public AdColonyInterstitialListener getListener() { return listener; }

    public void setListener(AdColonyInterstitialListener listener) { this.listener = listener; }

    public boolean show() {
        // Only calls onOpened, at once; AdColony starts its full-screen activity to show the ad.
        if (listener != null) listener.onOpened(this);
        return true;
    }
}
