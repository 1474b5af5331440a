/*
 * Adds one string key to the generic config; the inherited fields take the generic defaults of 0
 * and an empty keys array.
 */
package com.mibefen.sdk.configuration.model.adnetworks;

import org.json.JSONObject;

/** Config of where a json (the ad's data) is found in a network's ad object. */
public class RefJsonConfigAdNetworksDetails extends RefGenericConfigAdNetworksDetails {
    /** The key of the found json whose value is taken ("value"). */
    private final String value;

    public RefJsonConfigAdNetworksDetails() {
        this(null);
    }

    public RefJsonConfigAdNetworksDetails(JSONObject json) {
        super(json);
        // A null json or a missing "value" gives an empty string, never null.
        value = json != null ? json.optString("value", "") : "";
    }

    public String getValue() { return value; }

}
