/*
 * Reads the "banner" object of a network config and turns four of its sub-objects, "data", "wv",
 * "fno" and "fview", into reference config objects. The constructor parses all four at once; the
 * getters return them afterwards.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class FacebookBannerAdapter extends AdFormatPlayerConfig {

    /**
     * Starts empty, so a null config or one without "banner" still parses. Each lookup then yields
     * null, and every config is built from null.
     */
    public JSONObject bannerJson = new JSONObject();

    public FacebookBannerAdapter(JSONObject config) {
        super(config, "banner");

        if (config != null && config.optJSONObject("banner") != null){
            bannerJson = config.optJSONObject("banner");
        }

        // Runs after field initializers, and the four config fields have no initializers, so the
        // parsed values are not overwritten.
        parseAll();
    }

    public RefGenericConfigAdNetworksDetails fviewConfig;
    public RefGenericConfigAdNetworksDetails fnoConfig;
    public RefJsonConfigAdNetworksDetails dataConfig;
    public RefGenericConfigAdNetworksDetails wvConfig;

    public RefGenericConfigAdNetworksDetails getFviewConfig() {
        return fviewConfig;
    }

    public RefGenericConfigAdNetworksDetails getFnoConfig() {
        return fnoConfig;
    }

    public RefJsonConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    public final void parseDataConfig(){
        JSONObject data = bannerJson.optJSONObject("data");
        dataConfig = new RefJsonConfigAdNetworksDetails(data);
    }

    public final void parseFviewConfig(){
        JSONObject fview = bannerJson.optJSONObject("fview");
        fviewConfig = new RefGenericConfigAdNetworksDetails(fview);
    }

    public final void parseFnoConfig(){
        JSONObject fno = bannerJson.optJSONObject("fno");
        fnoConfig = new RefGenericConfigAdNetworksDetails(fno);
    }

    /**
     * Each parse reads a distinct key, so the order among them does not change the result.
     */
    public final void parseAll(){
        parseDataConfig();
        parseWvConfig();
        parseFnoConfig();
        parseFviewConfig();
    }

    public final void parseWvConfig(){
        JSONObject wv = bannerJson.optJSONObject("wv");
        wvConfig = new RefGenericConfigAdNetworksDetails(wv);
    }
}
