// Part of the Meta Audience Network SDK stand-in: reads a served ad's data (its creative's JSON) as the ads keep it.
package com.facebook.ads;

import org.json.JSONException;
import org.json.JSONObject;

final class ServedData {
    private ServedData() {
    }

    /** The creative's JSON, or an empty object where the creative is no JSON. */
    static JSONObject parse(String creative) {
        try {
            return new JSONObject(creative);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
