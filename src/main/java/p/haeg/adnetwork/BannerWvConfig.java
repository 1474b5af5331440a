/*
 * Adds a "wv" entry to the base details config for the "banner" section: init first runs the base
 * initialisation, then reads the "wv" child of config into wvConfig.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public class BannerWvConfig extends AdNetworkDetailsConfig {

    public RefGenericConfigAdNetworksDetails wvConfig;

    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    public void loadWv() {
        JSONObject wvJson = config.optJSONObject("wv");
        wvConfig = new RefGenericConfigAdNetworksDetails(wvJson);
    }

    @Override
    public void init() {
        super.init();
        loadWv();
    }

    public BannerWvConfig(JSONObject json) {
        super("banner", json);
    }

}
