/*
 * Reads one named sub-object from a JSON config and builds two ad-network detail objects from its
 * "wv" and "data" children. The constructor parses at once, so both getters are filled by the time
 * construction returns.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class AdConfigHolder {
    public RefStringConfigAdNetworksDetails dataConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;
    public JSONObject configJson = new JSONObject();

    /**
     * When jSONObject is null or lacks the key, configJson keeps its empty default, and
     * optJSONObject then hands both parsers null for "wv" and "data".
     */
    public AdConfigHolder(JSONObject jSONObject, String str) {
        if (jSONObject != null && jSONObject.has(str)) {
            this.configJson = jSONObject.optJSONObject(str);
        }
        parseConfigs();
    }

    public RefStringConfigAdNetworksDetails getDataConfig() {
        return this.dataConfig;
    }

    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return this.webViewConfig;
    }

    public void parseConfigs() {
        // The two parsers read only configJson and set separate fields, so calling parseConfigs
        // again rebuilds both from the current JSON.
        parseWebViewConfig();
        parseDataConfig();
    }

    public final void parseWebViewConfig() {
        this.webViewConfig = new RefGenericConfigAdNetworksDetails(this.configJson.optJSONObject("wv"));
    }

    public final void parseDataConfig() {
        this.dataConfig = new RefStringConfigAdNetworksDetails(this.configJson.optJSONObject("data"));
    }
}
