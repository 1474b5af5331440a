// Stand-in for Prebid Mobile SDK class BidResponse: a bid response, its winning bid and the ad unit's configuration.
package org.prebid.mobile.rendering.bidding.data.bid;

import org.prebid.mobile.rendering.bidding.data.AdUnitConfiguration;

public class BidResponse {
    private final Bid winningBid;
    private final AdUnitConfiguration adUnitConfiguration;

    public BidResponse(Bid winningBid, AdUnitConfiguration adUnitConfiguration) {
        this.winningBid = winningBid;
        this.adUnitConfiguration = adUnitConfiguration;
    }

    public Bid getWinningBid() { return winningBid; }

    public AdUnitConfiguration getAdUnitConfiguration() { return adUnitConfiguration; }
}
