// Stand-in for PubMatic OpenWrap SDK interface POBBidEvent: an ad that carries its bid.
package com.pubmatic.sdk.openwrap.core;

public interface POBBidEvent {
    POBBid getBid();
}
