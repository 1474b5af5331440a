/*
 * Parses the "banner" section of an ad network's JSON config into one details object per key. The
 * constructor picks the section and calls loadAll, so every details field is set when construction
 * ends; the getters only return them. Each loader passes optJSONObject's result straight to a
 * details constructor, so a missing key hands that constructor null.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class AdViewConfig {

    /**
     * Only cidConfig uses the string details type and only altCidConfig the JSON details type;
     * every other field uses the generic type.
     */
    public RefStringConfigAdNetworksDetails cidConfig;
    public RefGenericConfigAdNetworksDetails adObjConfig;
    public RefGenericConfigAdNetworksDetails gObjConfig;
    public RefGenericConfigAdNetworksDetails cviewConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefGenericConfigAdNetworksDetails listenerConfig;
    public RefGenericConfigAdNetworksDetails aCvConfig;
    public RefGenericConfigAdNetworksDetails aCviewConfig;
    public RefJsonConfigAdNetworksDetails altCidConfig;

    /**
     * Starts as an empty object, so the loaders never call optJSONObject on null even when the app
     * JSON has no banner section; in that case each loader gets null for its key.
     */
    public JSONObject bannerJson = new JSONObject();

    public AdViewConfig(JSONObject appJson) {
        // A null appJson, or one without a "banner" object, keeps the empty default.
        if(appJson != null && appJson.optJSONObject("banner") != null) {
            this.bannerJson = appJson.optJSONObject("banner");
        }
        loadAll();
    }

    public final void loadAdObj() {
        JSONObject dataObj = bannerJson.optJSONObject("ad_obj");
        adObjConfig = new RefGenericConfigAdNetworksDetails(dataObj);
    }

    public final void loadACv() {
        JSONObject dataObj = bannerJson.optJSONObject("a_c_v");
        aCvConfig = new RefGenericConfigAdNetworksDetails(dataObj);
    }

    public final void loadAltCid() {
        JSONObject dataObj = bannerJson.optJSONObject("alt_cid");
        altCidConfig = new RefJsonConfigAdNetworksDetails(dataObj);
    }

    public final void loadCview() {
        JSONObject dataObj = bannerJson.optJSONObject("cview");
        cviewConfig = new RefGenericConfigAdNetworksDetails(dataObj);
    }

    public final void loadCid() {
        JSONObject dataObj = bannerJson.optJSONObject("cid");
        cidConfig = new RefStringConfigAdNetworksDetails(dataObj);
    }

    public final void loadGObj() {
        JSONObject dataObj = bannerJson.optJSONObject("g_obj");
        gObjConfig = new RefGenericConfigAdNetworksDetails(dataObj);
    }

    public final void loadACview() {
        JSONObject dataObj = bannerJson.optJSONObject("a_cview");
        aCviewConfig = new RefGenericConfigAdNetworksDetails(dataObj);
    }

    public final void loadListener() {
        JSONObject dataObj = bannerJson.optJSONObject("listener");
        listenerConfig = new RefGenericConfigAdNetworksDetails(dataObj);
    }

    /**
     * Each loader reads only bannerJson and writes only its own field, so the order here has no
     * effect. Calling loadAll again rebuilds all nine details objects from the current bannerJson.
     */
    public final void loadAll() {
        loadGObj();
        loadWebView();
        loadListener();
        loadAdObj();
        loadCid();
        loadAltCid();
        loadCview();
        loadACv();
        loadACview();
    }

    public final void loadWebView() {
        JSONObject dataObj = bannerJson.optJSONObject("wv");
        webViewConfig = new RefGenericConfigAdNetworksDetails(dataObj);
    }

    public RefGenericConfigAdNetworksDetails getAdObjConfig() {
        return adObjConfig;
    }

    public RefGenericConfigAdNetworksDetails getACvConfig() {
        return aCvConfig;
    }

    public RefJsonConfigAdNetworksDetails getAltCidConfig() {
        return altCidConfig;
    }

    public RefGenericConfigAdNetworksDetails getCviewConfig() {
        return cviewConfig;
    }

    public RefStringConfigAdNetworksDetails getCidConfig() {
        return cidConfig;
    }

    public RefGenericConfigAdNetworksDetails getGObjConfig() {
        return gObjConfig;
    }

    public RefGenericConfigAdNetworksDetails getACviewConfig() {
        return aCviewConfig;
    }

    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }
}
