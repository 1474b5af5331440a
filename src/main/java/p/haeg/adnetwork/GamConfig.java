/*
 * Builds the interstitial GAM network config from JSON: when the given object has an
 * "interstitial" member, that member becomes the base json, then the base load runs and the "tag"
 * and "obj" sub-objects become the JSON and generic detail objects.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class GamConfig extends AdNetworkBaseConfig {

    public RefGenericConfigAdNetworksDetails genericConfig;

    public GamConfig(JSONObject json) {
        super(AdObjectType.GAM_INTERSTITIAL_CID, null, null);
        if (json != null && json.optJSONObject("interstitial") != null) {
            this.json = json.optJSONObject("interstitial");
        }
        loadAll();
    }

    @Override
    public void loadAll() {
        super.loadAll();
        // Runs after the base load, so any jsonConfig that the base load assigned is replaced
        // here.
        parseJsonConfig();
        parseGenericConfig();
    }

    public RefGenericConfigAdNetworksDetails getGenericConfig() {
        return genericConfig;
    }

    public final void parseGenericConfig() {
        JSONObject objConfigObject = json.optJSONObject("obj");
        genericConfig = new RefGenericConfigAdNetworksDetails(objConfigObject);
    }

    public final void parseJsonConfig() {
        JSONObject objConfigObject = json.optJSONObject("tag");
        jsonConfig = new RefJsonConfigAdNetworksDetails(objConfigObject);
    }

}
