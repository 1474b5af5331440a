// Stand-in for Meta Audience Network SDK class AdView: a banner of a placement that keeps its served ad's data (JSON);
// loadAd() shows the data's markup in a web view and tells its listener of the load.
package com.facebook.ads;

import android.content.Context;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.json.JSONObject;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    /** The served ad's data (its creative's JSON, with the markup), as the SDK keeps it. */
    private final JSONObject adData;

    public AdView(Context context, String placementId, String creative) {
        super(context);
        this.placementId = placementId;
        this.adData = ServedData.parse(creative);
    }

    @Override
    public String getPlacementId() { return placementId; }

    public void loadAd(AdListener listener) {
        WebView webView = new WebView(getContext());
        webView.loadDataWithBaseURL(null, adData.optString("markup"), "text/html", "utf-8", null);
        addView(webView);
        // Reports load and impression at once, on the caller's thread; the Meta SDK loads over the
        // network and reports later.
        if (listener != null) {
            listener.onAdLoaded(this);
            listener.onLoggingImpression(this);
        }
    }

    @Override
    public void destroy() {}
}
