// Stand-in for myTarget's SDK class InterstitialAd: a full-screen ad whose listener is told of its events; load takes
// the banner that is served (its id, type "json" or "html" and landing page).
package com.my.target.ads;

import com.my.target.common.BaseAd;
import com.my.target.common.models.IAdLoadingError;

public class InterstitialAd extends BaseAd {
    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(IAdLoadingError error, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);
    }

    private InterstitialAdListener listener;
    private String id;
    private String type;
    private String trackingLink;

    public InterstitialAdListener getListener() {
        return listener;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Calls onLoad at once and never onNoAd; myTarget's own load() fetches the banner over the
     * network.
     */
    public void load(String id, String type, String trackingLink) {
        this.id = id;
        this.type = type;
        this.trackingLink = trackingLink;
        if (listener != null) listener.onLoad(this);
    }
}
