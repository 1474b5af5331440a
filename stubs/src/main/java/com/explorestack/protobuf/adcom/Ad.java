// Stand-in for BidMachine SDK protobuf message adcom.Ad: a served ad and its extension.
package com.explorestack.protobuf.adcom;

import io.bidmachine.protobuf.AdExtension;

public class Ad {
    private final String id;
    private final AdExtension extension;

    public Ad(String id, AdExtension extension) {
        this.id = id;
        this.extension = extension;
    }

    public String getId() { return id; }
}
