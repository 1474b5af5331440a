// Stand-in for BidMachine SDK class NativeAd: a native ad's texts and images.
package io.bidmachine.nativead;

import io.bidmachine.BidMachineAd;

public class NativeAd extends BidMachineAd<NativeAd, Object, Object, Object, Object, Object> {
    private final String title;
    private final String description;
    private final String callToAction;
    private final boolean hasVideo;
    private final NativeImage icon;
    private final NativeImage mainImage;

    /**
     * Texts are fixed here at construction, unlike BidMachine's NativeAd, which takes a context
     * and fills them on load.
     */
    public NativeAd(String title, String description, String callToAction, boolean hasVideo, NativeImage icon, NativeImage mainImage) {
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
        this.hasVideo = hasVideo;
        this.icon = icon;
        this.mainImage = mainImage;
    }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getCallToAction() { return callToAction; }

    public boolean hasVideo() { return hasVideo; }

    public NativeImage getIcon() { return icon; }

    public NativeImage getMainImage() { return mainImage; }
}
