/*
 * Parses one json config into fields that never change after construction. All constructors end in
 * the protected seven-argument one, and each shorter one supplies defaults for what it leaves out.
 * Subclasses call the same chain and add their own keys. A null json is read as an empty one, so
 * every field then takes its default.
 */
package com.mibefen.sdk.configuration.model.adnetworks;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Where the engine finds one item inside a network's ad object, as the config describes it: the
 * field or json key to look for ("key"), how deep to search ("md"), the minimum length of a match
 * ("ml") or minimum size of a json ("me"), the json keys that mark it ("keys") and a pattern to
 * cut it with ("reg").
 */
public class RefGenericConfigAdNetworksDetails {
    private final String key;
    private final Integer md;
    private final Integer ml;
    private final Integer me;
    private final String[] keys;
    private final String reg;

    /**
     * With no json at all, key and reg are empty strings, md, ml and me are 0, and keys is an
     * empty array.
     */
    public RefGenericConfigAdNetworksDetails() {
        this(null);
    }

    public RefGenericConfigAdNetworksDetails(JSONObject json) {
        this(json, 0, 0, 0, null);
    }

    /** The given defaults apply where the config leaves md, ml, me or keys out. */
    public RefGenericConfigAdNetworksDetails(JSONObject json, int mdDefault, int mlDefault, int meDefault, String[] keysDefault) {
        this(json, "", mdDefault, mlDefault, meDefault, keysDefault, "");
    }

    protected RefGenericConfigAdNetworksDetails(JSONObject json, String keyDefault, int mdDefault, int mlDefault,
                                                int meDefault, String[] keysDefault, String regDefault) {
        JSONObject config = json != null ? json : new JSONObject();
        key = config.optString("key", keyDefault);
        md = config.optInt("md", mdDefault);
        ml = config.optInt("ml", mlDefault);
        me = config.optInt("me", meDefault);
        reg = config.optString("reg", regDefault);
        JSONArray keysArray = config.optJSONArray("keys");
        // A "keys" array in the json always wins over keysDefault; with neither, keys becomes an
        // empty array rather than null.
        if (keysArray == null && keysDefault != null) {
            keys = keysDefault;
            return;
        }
        keys = new String[keysArray != null ? keysArray.length() : 0];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = keysArray.optString(i);
        }
    }

    public String getKey() { return key; }
    /**
     * getMd returns the raw value, which may be 0 or negative; getActualMd turns any value below 1
     * into 1, so md 3 stays 3 while md 0 or -2 both become 1.
     */
    public Integer getMd() { return md; }
    /** The search depth, where 0 (not set) searches one level. */
    public Integer getActualMd() { return md > 0 ? md : 1; }
    /** The search depth for an ad of the given mediation and format: the same for all of them. */
    public Integer getActualMd(AdSdk adSdk, AdFormat adFormat) { return getActualMd(); }
    public Integer getMl() { return ml; }
    public Integer getMe() { return me; }
    public String[] getKeys() { return keys; }
    public String getReg() { return reg; }
}
