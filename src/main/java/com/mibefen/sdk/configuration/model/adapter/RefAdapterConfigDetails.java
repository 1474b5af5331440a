/*
 * Parses one json entry once, in the constructor, into a format and a map from class names to
 * networks; lookups then read only that map.
 */
package com.mibefen.sdk.configuration.model.adapter;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One entry of the config's "adapters" list: for one ad format ("adf", the format's id), which
 * network each mediation adapter class belongs to ("cls": class name to network id).
 */
public class RefAdapterConfigDetails {
    private AdFormat adFormat;
    private final Map<String, AdSdk> adSdkByAdapterName = new HashMap<>();

    public RefAdapterConfigDetails(JSONObject json) {
        // An id that no AdFormat has, including the -1 used when "adf" is missing, leaves adFormat
        // null, so callers of getAdFormat must handle null.
        int formatId = json.optInt("adf", -1);
        for (AdFormat format : AdFormat.values()) {
            if (format.getId() == formatId) adFormat = format;
        }
        JSONObject classes = json.optJSONObject("cls");
        if (classes == null) return;
        for (Iterator<String> names = classes.keys(); names.hasNext(); ) {
            String name = names.next();
            // A value that is not a number reads as -1, which valueFrom maps to NONE, the same
            // answer an unlisted class gets; an unknown positive id gives null and the class is
            // skipped.
            AdSdk adSdk = AdSdk.valueFrom(classes.optInt(name, -1));
            if (adSdk != null) adSdkByAdapterName.put(name, adSdk);
        }
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    /** The network of the adapter class with this name; NONE for a class the entry does not list. */
    public AdSdk getAdSdkByAdapterName(String className) {
        AdSdk adSdk = adSdkByAdapterName.get(className);
        return adSdk != null ? adSdk : AdSdk.NONE;
    }
}
