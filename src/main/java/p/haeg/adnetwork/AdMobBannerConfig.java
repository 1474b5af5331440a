/*
 * Builds AdMob banner settings from a JSON object. The constructor takes the nested "banner"
 * object when there is one, then loadAll runs the base loading and reads the "tag", "obj" and
 * "data" children into typed detail objects, which the getters return.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class AdMobBannerConfig extends AdNetworkBaseConfig {

    public RefGenericConfigAdNetworksDetails objConfig;

    public RefJsonConfigAdNetworksDetails dataConfig;

    public final void loadObj() {
        JSONObject jsonObject = json.optJSONObject("obj");
        objConfig = new RefGenericConfigAdNetworksDetails(jsonObject);
    }

    public RefJsonConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    public RefGenericConfigAdNetworksDetails getObjConfig() {
        return objConfig;
    }

    public final void loadTag() {
        JSONObject jsonObject = json.optJSONObject("tag");
        // Writes the inherited jsonConfig field rather than objConfig or dataConfig, so the "tag"
        // result is reached through the base class.
        jsonConfig = new RefJsonConfigAdNetworksDetails(jsonObject);
    }

    public final void loadData() {
        JSONObject jsonObject = json.optJSONObject("data");
        dataConfig = new RefJsonConfigAdNetworksDetails(jsonObject);
    }

    public AdMobBannerConfig(JSONObject json) {
        super(AdObjectType.ADMOB_BANNER_CID, null, null);
        // A missing "banner" key, or one whose value is not an object, leaves the inherited json
        // field as it already was.
        if (json != null && json.optJSONObject("banner") != null) {
            this.json = json.optJSONObject("banner");
        }
        loadAll();
    }

    @Override
    public void loadAll() {
        super.loadAll();
        loadTag();
        loadObj();
        loadData();
    }
}
