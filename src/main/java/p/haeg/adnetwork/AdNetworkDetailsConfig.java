/*
 * Holds one player section of a network configuration. The object stored under the given key
 * becomes config, or the empty default stays in place. As the constructor's last step, config's
 * "raw" child is parsed into string details.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public abstract class AdNetworkDetailsConfig extends AdFormatPlayerConfig {

    public RefStringConfigAdNetworksDetails details;
    public JSONObject config = new JSONObject();

    public AdNetworkDetailsConfig(String adPlayerObjectKey, JSONObject adNetworkConfig) {
        super(adNetworkConfig, adPlayerObjectKey);

        if (adNetworkConfig != null && adNetworkConfig.has(adPlayerObjectKey)) {
            // optJSONObject returns null when the key holds a non-object value, so the empty
            // default is kept in that case.
            JSONObject value = adNetworkConfig.optJSONObject(adPlayerObjectKey);
            if (value != null) {
                config = value;
            }
        }

        // init runs only after config is chosen, so the details always come from the final config.
        init();
    }


    public void init() {
        handleRawDetails();
    }

    public final void handleRawDetails() {
        // An empty config, or one without a "raw" object, passes null to the details constructor.
        JSONObject rawObj = config.optJSONObject("raw");
        details = new RefStringConfigAdNetworksDetails(rawObj);
    }

    public RefStringConfigAdNetworksDetails getDetails() {
        return details;
    }

}
