/*
 * Extends the generic config with two strings, one read from the json and one set from outside
 * through setCidRawData; its constructors mirror the generic ones.
 */
package com.mibefen.sdk.configuration.model.adnetworks;

import org.json.JSONObject;

/** Config of where a string (a creative id, a tag, a markup) is found in a network's ad object. */
public class RefStringConfigAdNetworksDetails extends RefGenericConfigAdNetworksDetails {
    /** The raw data of the creative id, where the config names one ("rcrd"); null otherwise. */
    private String rawCidRawData;

    public String getRawCidRawData() { return rawCidRawData; }

    /** The raw data of the creative id last found through this config; null after a miss. */
    private String cidRawData;

    public void setCidRawData(String cidRawData) { this.cidRawData = cidRawData; }

    /**
     * Only the one-argument json constructor reads "rcrd"; this constructor and the four-argument
     * one leave rawCidRawData null.
     */
    public RefStringConfigAdNetworksDetails() {
        super();
    }

    public RefStringConfigAdNetworksDetails(JSONObject json) {
        super(json);
        rawCidRawData = json != null ? json.optString("rcrd", null) : null;
    }

    /** The given key, pattern and depth apply where the config leaves them out. */
    public RefStringConfigAdNetworksDetails(JSONObject json, String keyDefault, String regDefault, int mdDefault) {
        // Here ml and me default to 0, and keys defaults to an empty array, since no keys default
        // is passed.
        super(json, keyDefault, mdDefault, 0, 0, null, regDefault);
    }
}
