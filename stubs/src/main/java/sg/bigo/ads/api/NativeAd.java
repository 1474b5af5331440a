// Stand-in for Bigo Ads SDK class NativeAd: a native ad's texts, creative type and video controller.
package sg.bigo.ads.api;

public class NativeAd extends Ad {
    public enum CreativeType {
        UNKNOWN,
        IMAGE,
        VIDEO
    }

    private final String title;
    private final String description;
    private final String callToAction;
    private final String advertiser;
    private final String warning;
    private final boolean hasIcon;
    private final CreativeType creativeType;
    private final VideoController videoController;

    public NativeAd(String slotId, String creativeId, String adm, String title, String description, String callToAction,
                    String advertiser, String warning, boolean hasIcon, CreativeType creativeType) {
        super(slotId, creativeId, adm);
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.warning = warning;
        this.hasIcon = hasIcon;
        this.creativeType = creativeType;
        this.videoController = creativeType == CreativeType.VIDEO ? new VideoController() : null;
    }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getCallToAction() { return callToAction; }

    public String getAdvertiser() { return advertiser; }

    public String getWarning() { return warning; }

    public boolean hasIcon() { return hasIcon; }

    public CreativeType getCreativeType() { return creativeType; }

    public VideoController getVideoController() { return videoController; }
}
