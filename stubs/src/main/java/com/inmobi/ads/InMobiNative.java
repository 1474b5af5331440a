// Stand-in for InMobi SDK class InMobiNative: a native ad's texts and URLs.
package com.inmobi.ads;

public class InMobiNative {
    /** The icon asset of a native ad. */
    public static final class Icon {
        private final String url;

        public Icon(String url) { this.url = url; }

        public String getUrl() { return url; }
    }

    private final String title;
    private final String description;
    private final String ctaText;
    private final String iconUrl;
    private final String landingPageUrl;
    private final String advertiserName;
    private final String content;

    /**
     * Takes the ad's texts directly; InMobi builds a native ad from a placement and fills it when
     * it loads.
     */
    public InMobiNative(String title, String description, String ctaText, String iconUrl, String landingPageUrl,
                        String advertiserName, String content) {
        this.title = title;
        this.description = description;
        this.ctaText = ctaText;
        this.iconUrl = iconUrl;
        this.landingPageUrl = landingPageUrl;
        this.advertiserName = advertiserName;
        this.content = content;
    }

    public String getAdTitle() { return title; }

    public String getAdDescription() { return description; }

    public String getAdCtaText() { return ctaText; }

    public String getCtaText() { return ctaText; }

    public String getAdIconUrl() { return iconUrl; }

    public Icon getAdIcon() { return iconUrl != null ? new Icon(iconUrl) : null; }

    public String getAdLandingPageUrl() { return landingPageUrl; }

    public String getAdvertiserName() { return advertiserName; }

    public String getAdContent() { return content; }
}
