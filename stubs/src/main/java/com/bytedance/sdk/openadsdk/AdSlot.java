// Stand-in for Pangle SDK class AdSlot: an ad request's slot and the bid's markup (bid adm).
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private final String codeId;
    private final String bidAdm;

    public AdSlot(String codeId, String bidAdm) {
        this.codeId = codeId;
        this.bidAdm = bidAdm;
    }

    public String getCodeId() { return codeId; }

    public String getBidAdm() { return bidAdm; }
}
