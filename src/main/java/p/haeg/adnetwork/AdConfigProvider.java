package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * The constructor calls the overridable initConfigs, so subclass overrides run before the
 * subclass's own field initializers.
 */
public abstract class AdConfigProvider {

    public RefJsonConfigAdNetworksDetails tagConfig;
    public RefGenericConfigAdNetworksDetails wvConfig;
    public RefGenericConfigAdNetworksDetails objConfig;
    /**
     * This defaults to an empty object, so a missing key still produces configs built from null
     * sub-objects instead of failing.
     */
    public JSONObject json = new JSONObject();

    public RefGenericConfigAdNetworksDetails getObjConfig() {
        return objConfig;
    }

    public RefJsonConfigAdNetworksDetails getTagConfig() {
        return tagConfig;
    }

    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    public AdConfigProvider(JSONObject json, String key) {
        if (json != null && json.optJSONObject(key) != null) {
            this.json = json.optJSONObject(key);
        }
        // Must run after json is chosen, because every init method reads from it.
        initConfigs();
    }

    public void initObjConfig() {
        JSONObject objJson = json.optJSONObject("obj");
        objConfig = new RefGenericConfigAdNetworksDetails(objJson, 5, 0, 0, null);
    }

    public void initConfigs() {
        initTagConfig();
        initWvConfig();
        initObjConfig();
    }

    public final void initTagConfig() {
        JSONObject obj = json.optJSONObject("tag");
        tagConfig = new RefJsonConfigAdNetworksDetails(obj);
    }

    public void initWvConfig() {
        JSONObject obj = json.optJSONObject("wv");
        wvConfig = new RefGenericConfigAdNetworksDetails(obj);
    }

}
