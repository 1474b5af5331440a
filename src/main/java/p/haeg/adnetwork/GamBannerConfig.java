/*
 * Reads the GAM banner configuration from the "banner" child of the given JSON. On top of the base
 * loaders, it fills the inherited jsonConfig from "tag" and objDetails from "obj".
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class GamBannerConfig extends AdNetworkBaseConfig {

    public GamBannerConfig(JSONObject json) {
        super(AdObjectType.GAM_BANNER_CID,null,null);
        // Without a "banner" object, json stays whatever the base constructor left it, and loadAll
        // reads its keys from that instead.
        if (json != null && json.optJSONObject("banner") != null) {
            this.json = json.optJSONObject("banner");
        }
        loadAll();
    }

    public RefGenericConfigAdNetworksDetails objDetails;

    @Override
    public void loadAll() {
        super.loadAll();
        loadTag();
        loadObj();
    }

    public final void loadObj() {
        JSONObject rc = json.optJSONObject("obj");
        this.objDetails = new RefGenericConfigAdNetworksDetails(rc);
    }

    public final void loadTag()
    {
        JSONObject rc = json.optJSONObject("tag");
        this.jsonConfig = new RefJsonConfigAdNetworksDetails(rc);
    }

    public RefGenericConfigAdNetworksDetails getObjDetails() {
        return objDetails;
    }
}
