// Stand-in for Meta Audience Network SDK class NativeAdBase: a native ad's texts and images, given as named assets, and
// the served ad's data.
package com.facebook.ads;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class NativeAdBase implements Ad {
    /** An image asset of a native ad. */
    public static class Image {
        private final String url;

        public Image(String url) { this.url = url; }

        public String getUrl() { return url; }
    }

    private final String placementId;
    private final Map<String, Object> assets = new HashMap<>();
    /** The served ad's data (its JSON, with the ad's link), as the SDK keeps it. */
    private JSONObject adData;

    protected NativeAdBase(String placementId, Map<String, Object> assets) {
        this.placementId = placementId;
        if (assets != null) this.assets.putAll(assets);
    }

    /** Loads the ad that is served: its data (JSON). */
    public void loadAd(String creative) {
        adData = ServedData.parse(creative);
    }

    private String text(String name) { return (String) assets.get(name); }

    private Image image(String name) { return (Image) assets.get(name); }

    @Override
    public String getPlacementId() { return placementId; }

    public Image getAdIcon() { return image("icon"); }

    public Image getAdChoicesIcon() { return image("choicesIcon"); }

    public Image getAdCoverImage() { return image("coverImage"); }

    public String getAdvertiserName() { return text("advertiser"); }

    public String getAdBodyText() { return text("body"); }

    public String getAdUntrimmedBodyText() { return text("untrimmedBodyText"); }

    public String getAdCallToAction() { return text("callToActionText"); }

    public String getAdHeadline() { return text("headline"); }

    public Double getAdStarRating() { return (Double) assets.get("starRating"); }

    public String getAdChoicesImageUrl() { return text("choicesImageUrl"); }

    public String getAdChoicesLinkUrl() { return text("choicesLinkUrl"); }

    public String getAdChoicesText() { return text("choicesText"); }

    public String getAdLinkDescription() { return text("linkDescription"); }

    public String getAdSocialContext() { return text("socialContext"); }

    public String getAdTranslation() { return text("translation"); }

    public String getPromotedTranslation() { return text("promotedTranslation"); }

    public String getSponsoredTranslation() { return text("sponsoredTranslation"); }

    /**
     * Does nothing here; the Meta SDK's destroy() releases the ad's resources.
     */
    @Override
    public void destroy() {}
}
