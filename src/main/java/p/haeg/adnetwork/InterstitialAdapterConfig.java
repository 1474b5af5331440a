/*
 * Adds an "adap" entry to the "interstitial" network config: initConfigs runs the base setup, then
 * reads the "adap" child of config into adapConfig.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class InterstitialAdapterConfig extends AdNetworksConfig {

    public RefStringConfigAdNetworksDetails adapConfig;
    public RefStringConfigAdNetworksDetails getAdapConfig() {
        return adapConfig;
    }

    public final void loadAdap() {
        JSONObject adapJson = config.optJSONObject("adap");
        adapConfig = new RefStringConfigAdNetworksDetails(adapJson);
    }

    public InterstitialAdapterConfig(JSONObject json) {
        super(json, "interstitial");
    }

    @Override
    public void initConfigs() {
        super.initConfigs();
        loadAdap();
    }
}
