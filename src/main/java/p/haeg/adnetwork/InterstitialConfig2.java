/*
 * Selects the "interstitial" section of a network config and builds a string-details object from
 * its "raw" entry, after the base class has loaded its own fields.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class InterstitialConfig2 extends AdNetworkBaseConfig {

    public RefStringConfigAdNetworksDetails details;


    public InterstitialConfig2(JSONObject jsonObject) {
        super(AdObjectType.IRONSOURCE_INTERSTITIAL_CID, null, null);
        if (jsonObject != null) {
            // Only an object value replaces json; otherwise json keeps whatever the base class
            // set.
            if(jsonObject.optJSONObject("interstitial") != null) {
                json = jsonObject.optJSONObject("interstitial");
            }

        }
        this.loadAll();
    }

    @Override
    public void loadAll() {
        // Base loading runs first, then the "raw" entry is parsed from the same json.
        super.loadAll();
        parseRawConfig();
    }

    public RefStringConfigAdNetworksDetails getDetails() {
        return details;
    }

    public final void parseRawConfig() {
        JSONObject rawConfig = this.json.optJSONObject("raw");
        details = new RefStringConfigAdNetworksDetails(rawConfig);
    }
}
