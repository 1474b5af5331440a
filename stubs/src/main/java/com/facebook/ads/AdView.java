// Stand-in for Meta Audience Network SDK class AdView: a banner of a placement; loadAd() tells its listener of the load.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    /** The creative the banner shows (markup). */
    private final String creative;

    public AdView(Context context, String placementId, String creative) {
        super(context);
        this.placementId = placementId;
        this.creative = creative;
    }

    @Override
    public String getPlacementId() { return placementId; }

    public String getCreative() { return creative; }

    public void loadAd(AdListener listener) {
        if (listener != null) {
            listener.onAdLoaded(this);
            listener.onLoggingImpression(this);
        }
    }

    @Override
    public void destroy() {}
}
