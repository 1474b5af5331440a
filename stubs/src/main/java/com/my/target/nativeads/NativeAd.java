// Stand-in for myTarget's SDK class NativeAd: a native ad whose banner holds the texts and images shown; load takes the
// banner that is served (its id, type "json" or "html", title and landing page).
package com.my.target.nativeads;

import com.my.target.common.BaseAd;
import com.my.target.common.models.ImageData;

public class NativeAd extends BaseAd {
    public static class Banner {
        private String id;
        private String type;
        private String trackingLink;
        private String title;
        private String description;
        private String category;
        private String domain;
        private String ctaText;
        private boolean video;
        private ImageData icon;
        private ImageData image;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getCategory() {
            return category;
        }

        public String getDomain() {
            return domain;
        }

        public String getCtaText() {
            return ctaText;
        }

        public boolean hasVideo() {
            return video;
        }

        public ImageData getIcon() {
            return icon;
        }

        public ImageData getImage() {
            return image;
        }
    }

    private Banner banner;

    public Banner getBanner() {
        return banner;
    }

    /**
     * Sets a fresh banner with only id, type, title and link, telling no listener; myTarget's
     * load() fetches the banner and reports onLoad or onNoAd.
     */
    public void load(String id, String type, String title, String trackingLink) {
        banner = new Banner();
        banner.id = id;
        banner.type = type;
        banner.title = title;
        banner.trackingLink = trackingLink;
    }
}
