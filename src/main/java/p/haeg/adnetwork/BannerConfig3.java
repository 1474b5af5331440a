/*
 * Pulls the "banner" object out of a remote JSON config and, during construction, turns six of its
 * sub-objects into detail holders: "wv", "ba", "raw", "cid", "lat" and "res". Each parse method
 * reads one key from config and overwrites one field, so all six fields are set by the time the
 * constructor returns. A null remote config, or one without a "banner" object, leaves config
 * empty; optJSONObject then returns null for every key, and each holder is built from null.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class BannerConfig3 {

    public RefGenericConfigAdNetworksDetails bannerAdDetails;
    public RefStringConfigAdNetworksDetails rawDetails;
    public RefStringConfigAdNetworksDetails campaignDetails;
    public RefGenericConfigAdNetworksDetails resolutionDetails;
    public RefGenericConfigAdNetworksDetails webViewDetails;
    public RefStringConfigAdNetworksDetails latencyDetails;
    /**
     * Starts as an empty object so the parse methods can read keys without a null check when no
     * banner section exists.
     */
    public JSONObject config = new JSONObject();

    public BannerConfig3(JSONObject remoteConfig) {
        if (remoteConfig != null && remoteConfig.optJSONObject("banner") != null) {
            this.config = remoteConfig.optJSONObject("banner");
        }
        // parseBannerAd is not final, so a subclass override runs here before the subclass's own
        // field initialisers have run.
        parseAllDetails();
    }

    public RefGenericConfigAdNetworksDetails getWebViewDetails() {
        return webViewDetails;
    }

    public void parseBannerAd() {
        JSONObject bannerAdConfig = config.optJSONObject("ba");
        bannerAdDetails = new RefGenericConfigAdNetworksDetails(bannerAdConfig);
    }

    public final void parseCampaignId() {
        JSONObject bannerAdConfig = config.optJSONObject("cid");
        campaignDetails = new RefStringConfigAdNetworksDetails(bannerAdConfig);
    }

    public final void parseLatency() {
        JSONObject bannerAdConfig = config.optJSONObject("lat");
        latencyDetails = new RefStringConfigAdNetworksDetails(bannerAdConfig);
    }

    public final void parseAllDetails() {
        parseWebView();
        parseBannerAd();
        parseRawDetails();
        parseCampaignId();
        parseLatency();
        parseResolution();
    }

    public final void parseRawDetails() {
        JSONObject rawConfig = config.optJSONObject("raw");
        rawDetails = new RefStringConfigAdNetworksDetails(rawConfig);
    }

    public final void parseResolution() {
        JSONObject resolutionConfig = config.optJSONObject("res");
        resolutionDetails = new RefGenericConfigAdNetworksDetails(resolutionConfig);
    }

    public final void parseWebView() {
        JSONObject webViewConfig = config.optJSONObject("wv");
        webViewDetails = new RefGenericConfigAdNetworksDetails(webViewConfig);
    }

}
