package p.haeg.adnetwork;

import org.json.JSONObject;

/**
 * Represents the configuration for native ads.
 */
public class NativeConfig extends MediationConfigHolder {
    public NativeConfig(JSONObject config) {
        // Uses the "native" section of the config.
        super(config, "native");
    }

}
