/*
 * Reads the "banner" section of a network config and builds four detail objects from its "view",
 * "data", "wv" and "event" entries. All parsing runs once from the constructor through parseAll,
 * and the getters return the results; eventConfig has no getter and is read through its public
 * field.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class BannerConfig2 {

    public JSONObject bannerJson = new JSONObject();
    public RefJsonConfigAdNetworksDetails dataConfig;
    public RefGenericConfigAdNetworksDetails viewConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefStringConfigAdNetworksDetails eventConfig;

    public BannerConfig2(JSONObject jsonObject) {


        // A null argument, or a "banner" entry that is missing or not an object, keeps bannerJson
        // as an empty object. Every parse step still runs, and each detail object receives null
        // for its section.
        if (jsonObject != null) {
            if (jsonObject.optJSONObject("banner") != null) {
                bannerJson = jsonObject.optJSONObject("banner");
            }
        }
        this.parseAll();
    }



    public RefGenericConfigAdNetworksDetails getViewConfig() {
        return viewConfig;
    }

    public RefJsonConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    public final void parseView() {
        JSONObject viewConfigObj = bannerJson.optJSONObject("view");
        viewConfig = new RefGenericConfigAdNetworksDetails(viewConfigObj);
    }

    public final void parseData() {
        JSONObject dataConfigObj = bannerJson.optJSONObject("data");
        dataConfig = new RefJsonConfigAdNetworksDetails(dataConfigObj);
    }

    public final void parseEvent() {
        JSONObject eventConfigObj = bannerJson.optJSONObject("event");
        eventConfig = new RefStringConfigAdNetworksDetails(eventConfigObj);
    }



    /**
     * The four steps read separate keys and write separate fields, so their order does not affect
     * the result.
     */
    public final void parseAll() {
        this.parseEvent();
        this.parseData();
        this.parseWebView();
        this.parseView();
    }

    /**
     * Calling this again replaces webViewConfig with a new object built from the current "wv"
     * entry.
     */
    public void parseWebView(){
        JSONObject wvConfigObj = bannerJson.optJSONObject("wv");
        webViewConfig = new RefGenericConfigAdNetworksDetails(wvConfigObj);
    }
}
