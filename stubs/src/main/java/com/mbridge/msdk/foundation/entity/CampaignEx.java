// Stand-in for Mintegral SDK class CampaignEx: a served campaign, its ids and HTML markup.
package com.mbridge.msdk.foundation.entity;

public class CampaignEx {
    private final String id;
    private final long creativeId;
    private final String requestId;
    private final String campaignUnitId;
    private final String adHtml;

    public CampaignEx(String id, long creativeId, String requestId, String campaignUnitId, String adHtml) {
        this.id = id;
        this.creativeId = creativeId;
        this.requestId = requestId;
        this.campaignUnitId = campaignUnitId;
        this.adHtml = adHtml;
    }

    public String getId() { return id; }

    public long getCreativeId() { return creativeId; }

    public String getRequestId() { return requestId; }

    public String getCampaignUnitId() { return campaignUnitId; }

    public String getAdHtml() { return adHtml; }
}
