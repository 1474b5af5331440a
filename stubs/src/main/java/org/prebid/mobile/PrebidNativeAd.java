// Stand-in for Prebid Mobile SDK class PrebidNativeAd: a native ad's texts and images.
package org.prebid.mobile;

import java.util.ArrayList;
import java.util.List;

public class PrebidNativeAd {
    private final String title;
    private final String description;
    private final String callToAction;
    private final String sponsoredBy;
    private final String iconUrl;
    private final String imageUrl;
    private final List<NativeImage> images = new ArrayList<>();

    /**
     * Takes its fields directly, unlike Prebid, which builds this ad from a cached bid response
     * through a static create method.
     */
    public PrebidNativeAd(String title, String description, String callToAction, String sponsoredBy, String iconUrl,
                          String imageUrl, List<NativeImage> images) {
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
        this.sponsoredBy = sponsoredBy;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        if (images != null) this.images.addAll(images);
    }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getCallToAction() { return callToAction; }

    public String getSponsoredBy() { return sponsoredBy; }

    public String getIconUrl() { return iconUrl; }

    public String getImageUrl() { return imageUrl; }

    public List<NativeImage> getImages() { return images; }
}
