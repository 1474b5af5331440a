/*
 * Adds two sub-configs to the "rewarded" section. Both stay null until init runs, so their getters
 * return null before that.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * Mintegral's rewarded config: the "rewarded" section with the search settings of the ad's WebView
 * ("wv") and of the MAX ad view ("max_adview").
 */
public class RewardedMaxConfig extends AdNetworkDetailsConfig {

    public RefGenericConfigAdNetworksDetails webViewConfig, maxAdViewConfig;

    public RewardedMaxConfig(JSONObject remoteConfig) {
        super("rewarded", remoteConfig);
    }

    @Override
    public void init() {
        super.init();
        // config must be non-null here. A missing "wv" or "max_adview" key reaches the details
        // constructor as null.
        webViewConfig = new RefGenericConfigAdNetworksDetails(config.optJSONObject("wv"));
        maxAdViewConfig = new RefGenericConfigAdNetworksDetails(config.optJSONObject("max_adview"));
    }

    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    public RefGenericConfigAdNetworksDetails getMaxAdViewConfig() {
        return maxAdViewConfig;
    }
}
