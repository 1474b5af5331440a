/*
 * Parses one ad network's detail section from a shared configuration JSON into six typed
 * sub-configs. The constructor picks the object stored under name, then initConfigs wraps each
 * child object ("wv", "ad_obj", "data", "l_page", "urls", "a_cfg") in a generic or string details
 * holder, and the getters hand those holders out. Every init method reads the json field, so each
 * depends on the constructor having settled json first.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public abstract class AdDetailsConfig extends AdFormatPlayerConfig {

    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefStringConfigAdNetworksDetails dataConfig;
    public RefStringConfigAdNetworksDetails landingPageConfig;
    public RefGenericConfigAdNetworksDetails adObjectConfig;
    public RefGenericConfigAdNetworksDetails adConfig;
    public RefGenericConfigAdNetworksDetails urlsConfig;

    public RefGenericConfigAdNetworksDetails getAdObjectConfig() {
        return adObjectConfig;
    }

    public RefStringConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    public RefStringConfigAdNetworksDetails getLandingPageConfig() {
        return landingPageConfig;
    }

    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    public RefGenericConfigAdNetworksDetails getAdConfig() {
        return adConfig;
    }

    public AdDetailsConfig(JSONObject mainConfig, String name) {
        super(mainConfig, name);
        // The json field initializer has already run by this point, so when name is absent json
        // stays an empty object and every sub-config is built from a missing child.
        if (mainConfig != null && mainConfig.has(name)) {
            json = mainConfig.optJSONObject(name);
        }
        // Runs only after json is chosen; called earlier, it would read the empty default instead
        // of the network's section.
        initConfigs();
    }

    public JSONObject json = new JSONObject();

    public final void initWebViewConfig() {
        JSONObject webViewJson = json.optJSONObject("wv");
        webViewConfig = new RefGenericConfigAdNetworksDetails(webViewJson);
    }

    public final void initAdObjectConfig() {
        JSONObject adObjectJson = json.optJSONObject("ad_obj");
        adObjectConfig = new RefGenericConfigAdNetworksDetails(adObjectJson);
    }

    public final void initDataConfig() {
        JSONObject dataJson = json.optJSONObject("data");
        dataConfig = new RefStringConfigAdNetworksDetails(dataJson);
    }

    public final void initLandingPageConfig() {
        JSONObject pageJson = json.optJSONObject("l_page");
        landingPageConfig = new RefStringConfigAdNetworksDetails(pageJson);
    }

    /**
     * Rebuilds all six holders from the current json; each call replaces every holder, so it can
     * refresh them after the public json field is changed.
     */
    public final void initConfigs() {
        initWebViewConfig();
        initAdObjectConfig();
        initDataConfig();
        initLandingPageConfig();
        initUrlsConfig();
        initAdConfig();
    }

    public final void initUrlsConfig() {
        JSONObject urlsJson = json.optJSONObject("urls");
        urlsConfig = new RefGenericConfigAdNetworksDetails(urlsJson);
    }

    public final void initAdConfig() {
        JSONObject adConfigJson = json.optJSONObject("a_cfg");
        adConfig = new RefGenericConfigAdNetworksDetails(adConfigJson);
    }
}
