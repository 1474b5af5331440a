// Stand-in for Prebid Mobile SDK class BidResponse: a Prebid server response (OpenRTB JSON), its winning bid (the
// first bid of the first seat bid) and the ad unit's configuration.
package org.prebid.mobile.rendering.bidding.data.bid;

import org.json.JSONArray;
import org.json.JSONObject;
import org.prebid.mobile.rendering.bidding.data.AdUnitConfiguration;

public class BidResponse {
    private final String responseString;
    private final Bid winningBid;
    private final AdUnitConfiguration adUnitConfiguration;

    public BidResponse(String responseString, AdUnitConfiguration adUnitConfiguration) {
        this.responseString = responseString;
        this.adUnitConfiguration = adUnitConfiguration;
        Bid bid = null;
        try {
            JSONArray seatBids = new JSONObject(responseString).optJSONArray("seatbid");
            JSONArray bids = seatBids != null && seatBids.length() > 0 ? seatBids.getJSONObject(0).optJSONArray("bid") : null;
            if (bids != null && bids.length() > 0) {
                JSONObject first = bids.getJSONObject(0);
                bid = new Bid(first.optString("crid", null), first.optString("adm", null));
            }
        } catch (Exception ignored) {
            // A response that is not OpenRTB JSON has no winning bid.
        }
        this.winningBid = bid;
    }

    public String getResponseString() { return responseString; }

    public Bid getWinningBid() { return winningBid; }

    public AdUnitConfiguration getAdUnitConfiguration() { return adUnitConfiguration; }
}
