/*
 * Reads the "rewarded" section of a configuration JSON and builds six detail holders from its
 * sub-objects "wv", "ba", "raw", "cid", "lat" and "res". When the input or its "rewarded" section
 * is missing, an empty object is used instead, so each holder is constructed with null. Generic
 * holders cover "wv", "ba" and "res", and string holders cover the rest.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class RewardedConfig4 {

    public RefGenericConfigAdNetworksDetails wvDetails;
    public RefGenericConfigAdNetworksDetails baDetails;
    public RefStringConfigAdNetworksDetails rawDetails;
    public RefStringConfigAdNetworksDetails cidDetails;
    public RefStringConfigAdNetworksDetails latDetails;
    public RefGenericConfigAdNetworksDetails rewardedDetails;
    public JSONObject rewardedJson;

    public RewardedConfig4(JSONObject fullJson) {
        rewardedJson = new JSONObject();
        // optJSONObject returns null when "rewarded" is absent or not an object, and the empty
        // default is then kept.
        if (null != fullJson && fullJson.optJSONObject("rewarded") != null) {
            rewardedJson = fullJson.optJSONObject("rewarded");
        }

        // Runs only after rewardedJson is set; each parser reads its own key, so their order does
        // not matter.
        parseAllDetails();
    }

    /**
     * Unlike the other parsers this method is not final, so an override in a subclass would run
     * from the constructor.
     */
    public void parseBannerDetails() {
        JSONObject baJson = rewardedJson.optJSONObject("ba");
        baDetails = new RefGenericConfigAdNetworksDetails(baJson);
    }

    public final void parseAllDetails() {
        parseWvDetails();
        parseBannerDetails();
        parseRawDetails();
        parseCidDetails();
        parseLatDetails();
        parseResDetails();
    }

    public final void parseLatDetails() {
        JSONObject latJson = rewardedJson.optJSONObject("lat");
        latDetails = new RefStringConfigAdNetworksDetails(latJson);
    }

    public final void parseCidDetails() {
        JSONObject cidJson = rewardedJson.optJSONObject("cid");
        cidDetails = new RefStringConfigAdNetworksDetails(cidJson);
    }

    public final void parseWvDetails() {
        JSONObject wvJson = rewardedJson.optJSONObject("wv");
        wvDetails = new RefGenericConfigAdNetworksDetails(wvJson);
    }

    public final void parseResDetails() {
        JSONObject resJson = rewardedJson.optJSONObject("res");
        // The "res" key fills rewardedDetails.
        rewardedDetails = new RefGenericConfigAdNetworksDetails(resJson);
    }

    public final void parseRawDetails() {
        JSONObject rawJson = rewardedJson.optJSONObject("raw");
        rawDetails = new RefStringConfigAdNetworksDetails(rawJson);
    }
}
