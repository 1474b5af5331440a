// Stand-in for Vungle SDK class NativeAd: a native ad's texts.
package com.vungle.ads;

import android.content.Context;

public class NativeAd extends BaseAd {
    private final String adTitle;
    private final String adBodyText;
    private final String adCallToActionText;
    private final Double adStarRating;
    private final String adSponsoredText;

    /**
     * Texts are fixed here at construction, unlike Vungle's, whose constructor takes only a
     * context and placement.
     */
    public NativeAd(Context context, String placementId, String adTitle, String adBodyText, String adCallToActionText,
                    Double adStarRating, String adSponsoredText) {
        super(placementId);
        this.adTitle = adTitle;
        this.adBodyText = adBodyText;
        this.adCallToActionText = adCallToActionText;
        this.adStarRating = adStarRating;
        this.adSponsoredText = adSponsoredText;
    }

    public String getAdTitle() { return adTitle; }

    public String getAdBodyText() { return adBodyText; }

    public String getAdCallToActionText() { return adCallToActionText; }

    public Double getAdStarRating() { return adStarRating; }

    public String getAdSponsoredText() { return adSponsoredText; }
}
