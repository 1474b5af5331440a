// Stand-in for Nimbus SDK class NimbusResponse: a won bid (its network, type, price, auction id,
// creative id and markup).
package com.adsbynimbus.request;

public class NimbusResponse {
    /** The won bid as the auction returned it. */
    public static class Bid {
        public final String type;
        public final String auction_id;
        public final int bid_in_cents;
        public final String network;
        public final String crid;
        public final String markup;

        public Bid(String type, String auction_id, int bid_in_cents, String network, String crid, String markup) {
            this.type = type;
            this.auction_id = auction_id;
            this.bid_in_cents = bid_in_cents;
            this.network = network;
            this.crid = crid;
            this.markup = markup;
        }
    }

    public final Bid bid;

    public NimbusResponse(Bid bid) {
        this.bid = bid;
    }

    public String getCrid() { return bid.crid; }

    public String getMarkup() { return bid.markup; }
}
