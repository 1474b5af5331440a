/*
 * Parses the "banner" section of an ad network's JSON config into details for the html, tag,
 * max_adview and wv keys, plus a prebid network config. As a player-config provider it reports the
 * prebid config as its source and offers no player config. The constructor selects the section and
 * runs loadAll, so all five fields are set when construction ends.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.mibefen.sdk.engine.adformat.AdDataType;

import org.json.JSONObject;

public class BannerConfig5 implements PlayerConfigProvider {

    public RefStringConfigAdNetworksDetails htmlConfig;
    public RefJsonConfigAdNetworksDetails tagConfig;
    public RefGenericConfigAdNetworksDetails maxAdViewConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;
    public AdNetworkConfig8 prebidConfig;

    /**
     * Empty by default, so the loaders still run when appJson has no banner object; optJSONObject
     * then returns null for each key.
     */
    public JSONObject bannerJson = new JSONObject();

    public BannerConfig5(JSONObject appJson) {

        if (appJson != null && appJson.optJSONObject("banner") != null) {
            this.bannerJson = appJson.optJSONObject("banner");
        }

        loadAll();
    }


    @Override
    public RefPlayerConfigBase getPlayerConfig(AdDataType adDataType, PlayerConfigOwner playerConfigOwner) {
        return null;
    }

    @Override
    public AdNetworkConfig8 getConfigSource() {
        return prebidConfig;
    }

    public final void loadHtml() {
        JSONObject dataObj = bannerJson.optJSONObject("html");
        htmlConfig = new RefStringConfigAdNetworksDetails(dataObj);
    }

    public final void loadMaxAdView() {
        JSONObject dataObj = bannerJson.optJSONObject("max_adview");
        maxAdViewConfig = new RefGenericConfigAdNetworksDetails(dataObj);
    }

    /**
     * Each loader writes only its own field, so calling loadAll again after replacing bannerJson
     * rebuilds all five.
     */
    public final void loadAll() {
        loadWebView();
        loadTag();
        loadHtml();
        loadMaxAdView();
        loadPrebid();
    }

    public final void loadPrebid() {
        // Unlike the other loaders, this one builds through AdNetworkConfig8's factory rather than
        // a details constructor. A missing "prebid" key passes null to that factory.
        prebidConfig = AdNetworkConfig8.fromJSONObject(bannerJson.optJSONObject("prebid"));
    }

    public final void loadTag() {
        JSONObject dataObj = bannerJson.optJSONObject("tag");
        tagConfig = new RefJsonConfigAdNetworksDetails(dataObj);
    }

    public final void loadWebView() {
        JSONObject dataObj = bannerJson.optJSONObject("wv");
        webViewConfig = new RefGenericConfigAdNetworksDetails(dataObj);
    }

    public RefGenericConfigAdNetworksDetails getWebViewDetails() {
        return webViewConfig;
    }

    public RefJsonConfigAdNetworksDetails getTagDetails() {
        return tagConfig;
    }

    public RefStringConfigAdNetworksDetails getHtmlDetails() {
        return htmlConfig;
    }

    public RefGenericConfigAdNetworksDetails getMaxAdViewDetails() {
        return maxAdViewConfig;
    }
}
