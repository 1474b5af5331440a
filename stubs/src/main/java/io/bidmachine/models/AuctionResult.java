// Stand-in for BidMachine SDK class AuctionResult: the won auction's creative id and format.
package io.bidmachine.models;

import io.bidmachine.CreativeFormat;

public class AuctionResult {
    private final String creativeId;
    private final CreativeFormat creativeFormat;

    public AuctionResult(String creativeId, CreativeFormat creativeFormat) {
        this.creativeId = creativeId;
        this.creativeFormat = creativeFormat;
    }

    public String getCreativeId() { return creativeId; }

    public CreativeFormat getCreativeFormat() { return creativeFormat; }
}
