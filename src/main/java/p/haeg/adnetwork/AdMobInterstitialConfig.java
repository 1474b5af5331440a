/*
 * Builds an interstitial configuration from a network JSON object. An "interstitial" sub-object,
 * when present, is assigned to json. loadAll then parses the "tag", "obj" and "l_obj" children of
 * json into three detail holders.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class AdMobInterstitialConfig extends AdNetworkBaseConfig {

    public RefGenericConfigAdNetworksDetails objConfig;
    public RefGenericConfigAdNetworksDetails lObjConfig;

    public AdMobInterstitialConfig(JSONObject adNetworkConfig) {
        super(AdObjectType.ADMOB_INTERSTITIAL_CID, adNetworkConfig, "interstitial");

        // Only a JSON object under "interstitial" is taken; otherwise json keeps whatever the base
        // constructor set, and the loads below read from that.
        if (adNetworkConfig != null && adNetworkConfig.optJSONObject("interstitial") != null) {
            json = adNetworkConfig.optJSONObject("interstitial");
        }

        loadAll();
    }

    @Override
    public void loadAll() {
        // The base loading runs first, then the three sub-configs; "tag" goes into the inherited
        // jsonConfig field rather than into a field of this class.
        super.loadAll();
        loadTagConfig();
        loadObjConfig();
        loadLObjConfig();
    }

    public final void loadTagConfig() {
        // optJSONObject yields null for an absent or non-object child, and the details holder is
        // then built with that null.
        JSONObject tagObj = json.optJSONObject("tag");
        jsonConfig = new RefJsonConfigAdNetworksDetails(tagObj);
    }

    public final void loadObjConfig() {
        JSONObject objObj = json.optJSONObject("obj");
        objConfig = new RefGenericConfigAdNetworksDetails(objObj);
    }

    public final void loadLObjConfig() {
        JSONObject lObjObj = json.optJSONObject("l_obj");
        lObjConfig = new RefGenericConfigAdNetworksDetails(lObjObj);
    }

    public RefGenericConfigAdNetworksDetails getLObjConfig() {
        return lObjConfig;
    }

    public RefGenericConfigAdNetworksDetails getObjConfig() {
        return objConfig;
    }

}
