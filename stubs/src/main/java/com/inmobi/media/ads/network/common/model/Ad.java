// Stand-in for InMobi SDK internal class Ad: a served ad's creative id and content (markup).
package com.inmobi.media.ads.network.common.model;

public class Ad {
    private final String creativeId;
    private final String pubContent;

    public Ad(String creativeId, String pubContent) {
        this.creativeId = creativeId;
        this.pubContent = pubContent;
    }

    public String getCreativeId() { return creativeId; }

    public String getPubContent() { return pubContent; }
}
