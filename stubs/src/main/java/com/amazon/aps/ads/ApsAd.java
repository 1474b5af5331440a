// Stand-in for Amazon Publisher Services SDK class ApsAd: a won bid, its id and creative id.
package com.amazon.aps.ads;

public class ApsAd {
    private final String bidId;
    private final String crid;

    public ApsAd(String bidId, String crid) {
        this.bidId = bidId;
        this.crid = crid;
    }

    public String getBidId() { return bidId; }

    public String getCrid() { return crid; }
}
