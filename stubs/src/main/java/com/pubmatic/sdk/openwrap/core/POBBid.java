// Stand-in for PubMatic OpenWrap SDK class POBBid: a bid, its partner, price, creative and markup.
package com.pubmatic.sdk.openwrap.core;

public class POBBid {
    private final String partnerName;
    private final double price;
    private final String creativeId;
    private final boolean video;
    private final String renderableContent;
    private final boolean won;

    public POBBid(String partnerName, double price, String creativeId, boolean video, String renderableContent, boolean won) {
        this.partnerName = partnerName;
        this.price = price;
        this.creativeId = creativeId;
        this.video = video;
        this.renderableContent = renderableContent;
        this.won = won;
    }

    public String getPartnerName() { return partnerName; }

    public double getPrice() { return price; }

    public String getCreativeId() { return creativeId; }

    public boolean isVideo() { return video; }

    public String getRenderableContent() { return renderableContent; }

    public boolean hasWon() { return won; }
}
