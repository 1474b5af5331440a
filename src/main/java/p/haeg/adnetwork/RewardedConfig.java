/*
 * Rewarded-ad configuration that, after the superclass load, reads the "data" object of its JSON
 * into adNetworkDetails.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * Represents the configuration for rewarded ads.
 * It parses network details.
 */
public class RewardedConfig extends AdNetworkConfig7 {

    public RefJsonConfigAdNetworksDetails adNetworkDetails;

    public RewardedConfig(JSONObject config) {
        super(config, "rewarded");
    }

    public final void parseAdNetworkDetails() {
        JSONObject jsonObject = config.optJSONObject("data");
        this.adNetworkDetails = new RefJsonConfigAdNetworksDetails(jsonObject);
    }

    @Override
    public void loadAll() {
        // The parent load runs before the details are parsed; adNetworkDetails stays null until
        // loadAll or parseAdNetworkDetails is called.
        super.loadAll();
        parseAdNetworkDetails();
    }

}
