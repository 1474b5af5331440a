package com.mibefen.sdk.configuration.model.adnetworks;

import org.json.JSONObject;

/** Config of where a json (the ad's data) is found in a network's ad object. */
public class RefJsonConfigAdNetworksDetails extends RefGenericConfigAdNetworksDetails {
    public RefJsonConfigAdNetworksDetails() {
        super();
    }

    public RefJsonConfigAdNetworksDetails(JSONObject json) {
        super(json);
    }

}
