// Stand-in for Prebid Mobile SDK class Bid: a bid, its creative id and markup (adm).
package org.prebid.mobile.rendering.bidding.data.bid;

public class Bid {
    private final String crid;
    private final String adm;

    public Bid(String crid, String adm) {
        this.crid = crid;
        this.adm = adm;
    }

    public String getCrid() { return crid; }

    public String getAdm() { return adm; }
}
