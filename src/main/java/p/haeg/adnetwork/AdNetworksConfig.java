/*
 * Parses one ad network's configuration JSON into typed detail objects. The constructor narrows
 * config to the sub-object stored under name when there is one, then calls initConfigs.
 * initConfigs runs the superclass parsing and then fills each field from one fixed key of that
 * object. Some fields have getters; the rest are read through their public fields.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public abstract class AdNetworksConfig extends AdNetworkConfig10 {
    /**
     * The parse methods fill each field from one key: adConfigDetails from "ac",
     * rewardedLoadConfig from "arlc", dynamicPollerConfig from "dpc", webViewDetails from "wv",
     * webViewConfig from "wv_p", adRenderConfig from "arrv", dataConfig from "data",
     * genericAdapterConfig from "g_adap" and lpAdapterConfig from "lp_adap".
     */
    public RefGenericConfigAdNetworksDetails adConfigDetails;
    public RefJsonConfigAdNetworksDetails rewardedLoadConfig;
    public RefDynamicPollerConfigAdNetworksDetails dynamicPollerConfig;
    public RefGenericConfigAdNetworksDetails webViewDetails;
    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefGenericConfigAdNetworksDetails adRenderConfig;
    public RefGenericConfigAdNetworksDetails dataConfig;
    public RefGenericConfigAdNetworksDetails genericAdapterConfig;
    public RefGenericConfigAdNetworksDetails lpAdapterConfig;

    /**
     * Example: with name "x" and config {"x":{"wv":{}}}, this.config becomes the inner object, so
     * "wv" is found. If config has no object under "x", keys are looked up in whatever config the
     * superclass left.
     */
    public AdNetworksConfig(JSONObject config, String name) {
        super(config, name);
        if (config != null && config.optJSONObject(name) != null) {
            this.config = config.optJSONObject(name);
        }
        this.initConfigs();
    }

    private void parseWebView() {
        JSONObject config = this.config.optJSONObject("wv");
        webViewDetails = new RefGenericConfigAdNetworksDetails(config);
    }

    /**
     * The only field built through a static factory; the others use a details constructor.
     */
    public final void parseDynamicPoller() {
        dynamicPollerConfig = RefDynamicPollerConfigAdNetworksDetails.fromJSONObject(config.optJSONObject("dpc"));
    }

    public final void parseWebViewPlayer() {
        JSONObject config = this.config.optJSONObject("wv_p");
        webViewConfig = new RefGenericConfigAdNetworksDetails(config);
    }

    /**
     * Superclass parsing runs first. Each parse step replaces its field on every call, so calling
     * initConfigs again rebuilds all details. A missing key passes null from optJSONObject to the
     * details constructor or factory.
     */
    @Override
    public void initConfigs() {
        super.initConfigs();
        parseDynamicPoller();
        parseWebView();
        parseWebViewPlayer();
        parseData();
        parseAdConfig();
        parseRewardedLoadConfig();
        parseAdRenderConfig();
        parseLpAdapter();
        parseGenericAdapter();
    }

    public RefJsonConfigAdNetworksDetails getRewardedLoadConfig() {
        return rewardedLoadConfig;
    }

    public RefGenericConfigAdNetworksDetails getAdRenderConfig() {
        return adRenderConfig;
    }

    public RefGenericConfigAdNetworksDetails getGenericAdapterConfig() {
        return genericAdapterConfig;
    }

    public RefGenericConfigAdNetworksDetails getLpAdapterConfig() {
        return lpAdapterConfig;
    }

    public RefGenericConfigAdNetworksDetails getWebViewDetails() {
        return webViewDetails;
    }

    public final void parseAdConfig() {
        JSONObject config = this.config.optJSONObject("ac");
        adConfigDetails = new RefGenericConfigAdNetworksDetails(config);
    }

    public final void parseRewardedLoadConfig() {
        JSONObject config = this.config.optJSONObject("arlc");
        rewardedLoadConfig = new RefJsonConfigAdNetworksDetails(config);
    }

    public final void parseAdRenderConfig() {
        JSONObject config = this.config.optJSONObject("arrv");
        adRenderConfig = new RefGenericConfigAdNetworksDetails(config);
    }

    public final void parseData() {
        JSONObject config = this.config.optJSONObject("data");
        dataConfig = new RefGenericConfigAdNetworksDetails(config);
    }

    public final void parseGenericAdapter() {
        JSONObject config = this.config.optJSONObject("g_adap");
        genericAdapterConfig = new RefGenericConfigAdNetworksDetails(config);
    }

    public final void parseLpAdapter() {
        JSONObject config = this.config.optJSONObject("lp_adap");
        lpAdapterConfig = new RefGenericConfigAdNetworksDetails(config);
    }
}
