/*
 * Reads one ad network's section out of a JSON config and splits it into four typed detail
 * objects, from the keys "cid", "tag", "urls" and "wv". The constructor picks the section by key
 * and parses all four at once, and the getters only return what that parse stored.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public abstract class AdNetworkConfig2 {
    public JSONObject jsonConfig = new JSONObject();
    public RefStringConfigAdNetworksDetails cidConfig;
    public RefStringConfigAdNetworksDetails tagConfig;
    public RefGenericConfigAdNetworksDetails urlsConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;


    public AdNetworkConfig2(JSONObject adNetworkConfig, String key) {
        // With a null config or a missing key, jsonConfig stays an empty object. Each parse below
        // then gets null from optJSONObject and builds its detail object from null.
        if (adNetworkConfig != null && adNetworkConfig.has(key)) {
            jsonConfig = adNetworkConfig.optJSONObject(key);
        }
        // parseAll runs inside the constructor, so it finishes before any subclass constructor
        // body or field initializer runs.
        parseAll();
    }

    public RefStringConfigAdNetworksDetails getCidConfig() {
        return cidConfig;
    }

    public RefStringConfigAdNetworksDetails getTagConfig() {
        return tagConfig;
    }

    public RefGenericConfigAdNetworksDetails getUrlsConfig() {
        return urlsConfig;
    }

    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    public final void parseCid() {
        JSONObject cid = jsonConfig.optJSONObject("cid");
        this.cidConfig = new RefStringConfigAdNetworksDetails(cid);
    }

    public final void parseAll() {
        parseCid();
        parseTag();
        parseUrls();
        parseWebView();
    }

    public final void parseTag() {
        JSONObject tag = jsonConfig.optJSONObject("tag");
        this.tagConfig = new RefStringConfigAdNetworksDetails(tag);
    }

    public final void parseUrls() {
        JSONObject urls = jsonConfig.optJSONObject("urls");
        this.urlsConfig = new RefGenericConfigAdNetworksDetails(urls);
    }

    public final void parseWebView() {
        JSONObject wv = jsonConfig.optJSONObject("wv");
        this.webViewConfig = new RefGenericConfigAdNetworksDetails(wv);
    }

}
