/*
 * Selects the "native" section of a network config. After the base class loads, it builds details
 * from the section's "data" entry and reads a minimum duration and a type, which keep their
 * defaults of 2 and 1 when their entries are missing.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class NativeAdConfig2 extends AdNetworkBaseConfig {

    public RefJsonConfigAdNetworksDetails details;
    public int minDuration = 2;
    public int type = 1;


    public NativeAdConfig2(JSONObject jsonObject) {
        super(AdObjectType.GAM_NATIVE_CID, null, null);
        if (jsonObject != null) {
            if (jsonObject.optJSONObject("native") != null) {
                // A "native" key that holds no object leaves json at its empty default.
                json = jsonObject.optJSONObject("native");
            }

        }
        this.loadAll();
    }

    @Override
    public void loadAll() {
        super.loadAll();
        parseData();
        parseMinDuration();
        parseType();
    }

    public final void parseMinDuration() {
        JSONObject ntObj = json.optJSONObject("nt_obj");
        if (ntObj != null) {
            // Example: {"nt_obj":{"md":5}} gives 5, and an nt_obj without md gives 2. With no
            // nt_obj at all, the field keeps its initial 2.
            minDuration = ntObj.optInt("md", 2);
        }
    }


    public RefJsonConfigAdNetworksDetails getDetails() {
        return details;
    }

    public int getType() {
        return type;
    }

    public final void parseData() {
        JSONObject dataObj = json.optJSONObject("data");
        details = new RefJsonConfigAdNetworksDetails(dataObj);
    }

    public final void parseType() {
        // The local variable shadows the field. With a null json, type stays unchanged; {"type":3}
        // gives 3, and a non-numeric value gives 1.
        JSONObject json = this.json;
        if (json != null) {
            type = json.optInt("type", 1);
        }
    }
}
