// Stand-in for Nimbus SDK class NimbusResponse: a won bid, its creative id and markup.
package com.adsbynimbus.request;

public class NimbusResponse {
    private final String crid;
    private final String markup;

    public NimbusResponse(String crid, String markup) {
        this.crid = crid;
        this.markup = markup;
    }

    public String getCrid() { return crid; }

    public String getMarkup() { return markup; }
}
