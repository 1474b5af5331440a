/*
 * Holds banner settings taken from a JSON object. The constructor keeps its nested "banner" object
 * when there is one, then loadAll fills four detail fields from the "wv", "cid", "tag" and "urls"
 * children. Unlike AdMobBannerConfig it has no base class, and it reads from its own bannerJson
 * field.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class BannerConfig {

    /**
     * Starts as an empty object, so the load methods still run when the constructor gets null or
     * JSON without "banner"; each lookup then passes null to the detail constructor.
     */
    public JSONObject bannerJson = new JSONObject();
    public RefGenericConfigAdNetworksDetails wvConfig;
    public RefStringConfigAdNetworksDetails cidConfig;

    public RefStringConfigAdNetworksDetails tagConfig;
    public RefGenericConfigAdNetworksDetails urlsConfig;

    public RefStringConfigAdNetworksDetails getCidConfig() {
        return cidConfig;
    }

    public RefStringConfigAdNetworksDetails getTagConfig() {
        return tagConfig;
    }

    public RefGenericConfigAdNetworksDetails getUrlsConfig() {
        return urlsConfig;
    }

    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    public final void loadCid() {
        JSONObject cidJson = bannerJson.optJSONObject("cid");
        cidConfig = new RefStringConfigAdNetworksDetails(cidJson);
    }

    public final void loadWv() {
        JSONObject wvJson = bannerJson.optJSONObject("wv");
        wvConfig = new RefGenericConfigAdNetworksDetails(wvJson);
    }

    public final void loadTag() {
        JSONObject jsonObject = bannerJson.optJSONObject("tag");
        tagConfig = new RefStringConfigAdNetworksDetails(jsonObject);
    }
    public final void loadUrls() {
        JSONObject jsonObject = bannerJson.optJSONObject("urls");
        urlsConfig = new RefGenericConfigAdNetworksDetails(jsonObject);
    }

    public BannerConfig(JSONObject json) {
        // Requires "banner" to be a JSON object; a missing key or a value of another type keeps
        // the empty default.
        if (json != null && json.optJSONObject("banner") != null) {
            bannerJson = json.optJSONObject("banner");
        }
        loadAll();
    }

    /**
     * The four loads read different keys and set different fields, so their order does not matter;
     * calling loadAll again rebuilds all four from bannerJson.
     */
    public final void loadAll() {
        loadWv();
        loadCid();
        loadTag();
        loadUrls();
    }

}
