/*
 * Subclasses pass their section name; config is final, so a null json or a missing section leaves
 * it null for good.
 */
package p.haeg.adnetwork;

import org.json.JSONObject;

/**
 * One ad format's part of a network's adapter config: the section named after the format, or
 * null when the config has none.
 */
public abstract class MediationConfigHolder {

    public final JSONObject config;

    public MediationConfigHolder(JSONObject json, String section) {
        this.config = json != null ? json.optJSONObject(section) : null;
    }
}
