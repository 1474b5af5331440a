// Stand-in for Mintegral SDK class CampaignEx: a served campaign, its ids, HTML markup and click-through URL.
package com.mbridge.msdk.foundation.entity;

public class CampaignEx {
    private final String id;
    private final long creativeId;
    private final String requestId;
    private final String campaignUnitId;
    private final String adHtml;
    /**
     * No getter reads it here, though Mintegral's class offers getClickURL().
     */
    private final String clickURL;

    public CampaignEx(String id, long creativeId, String requestId, String campaignUnitId, String adHtml, String clickURL) {
        this.id = id;
        this.creativeId = creativeId;
        this.requestId = requestId;
        this.campaignUnitId = campaignUnitId;
        this.adHtml = adHtml;
        this.clickURL = clickURL;
    }

    public String getId() { return id; }

    public long getCreativeId() { return creativeId; }

    public String getRequestId() { return requestId; }

    public String getCampaignUnitId() { return campaignUnitId; }

    public String getAdHtml() { return adHtml; }
}
