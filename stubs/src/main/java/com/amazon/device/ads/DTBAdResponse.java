// Stand-in for Amazon Transparent Ad Marketplace SDK class DTBAdResponse: a bid response, its creative id and markup.
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdResponse {
    private final String bidId;
    private final String crid;
    private final String adMarkup;

    public DTBAdResponse(String bidId, String crid, String adMarkup) {
        this.bidId = bidId;
        this.crid = crid;
        this.adMarkup = adMarkup;
    }

    public String getBidId() { return bidId; }

    public String getCrid() { return crid; }

    public String getAdMarkup() { return adMarkup; }

    /** The rendering parameters; the bid's identifier is the bid id. */
    public Bundle getRenderingBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("bid_identifier", bidId);
        return bundle;
    }
}
