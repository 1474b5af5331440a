package com.mibefen.sdk.configuration.model.adnetworks;

import org.json.JSONObject;

/** Config of where a string (a creative id, a tag, a markup) is found in a network's ad object. */
public class RefStringConfigAdNetworksDetails extends RefGenericConfigAdNetworksDetails {
    public RefStringConfigAdNetworksDetails() {
        super();
    }

    public RefStringConfigAdNetworksDetails(JSONObject json) {
        super(json);
    }
}
