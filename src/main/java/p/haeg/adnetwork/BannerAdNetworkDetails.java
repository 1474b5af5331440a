/*
 * Reads the banner section of a task JSON and, through the base config's loadAll, parses that
 * section's "raw" sub-object into network details.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class BannerAdNetworkDetails extends AdNetworkBaseConfig {

    public RefStringConfigAdNetworksDetails networkDetails;

    public BannerAdNetworkDetails(JSONObject taskJsonObject) {
        super(AdObjectType.IRONSOURCE_BANNER_OBJECT, null, null);
        // The banner object replaces json only when it is present. loadAll must run after this so
        // that both the base load and the raw parse read the chosen section.
        if (taskJsonObject != null && taskJsonObject.optJSONObject("banner") != null) {
            json = taskJsonObject.optJSONObject("banner");
        }
        loadAll();
    }

    @Override
    public void loadAll() {
        super.loadAll();
        parseRawNetworkDetails();
    }

    public RefStringConfigAdNetworksDetails getNetworkDetails() {
        return networkDetails;
    }

    public final void parseRawNetworkDetails() {
        JSONObject rawJson = json.optJSONObject("raw");
        networkDetails = new RefStringConfigAdNetworksDetails(rawJson);
    }

}
