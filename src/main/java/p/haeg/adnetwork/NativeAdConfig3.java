/*
 * Config for native ads, built on AdNetworkBaseConfig with the AdMob native cid type. It points
 * the base json at the "native" section, then reads the native details from "data", a media
 * display mode from the "md" value of "nt_obj", and an ad type from "type".
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class NativeAdConfig3 extends AdNetworkBaseConfig {

    public RefJsonConfigAdNetworksDetails nativeDetails;
    /**
     * The defaults 2 and 1 stay when the keys are missing, and optInt falls back to the same
     * values.
     */
    public int mediaDisplayMode = 2;
    public int adType = 1;

    public NativeAdConfig3(JSONObject json) {
        super(AdObjectType.ADMOB_NATIVE_CID, null,null);

        if (json != null && json.optJSONObject("native") != null) {
            // A null json, or one without a "native" object, leaves this.json as the base
            // constructor set it.
            this.json = json.optJSONObject("native");
        }

        loadAll();
    }

    @Override
    public void loadAll() {
        super.loadAll();
        loadDetails();
        loadMediaDisplayMode();
        loadAdType();
    }

    public final void loadMediaDisplayMode() {
        JSONObject dataObj = json.optJSONObject("nt_obj");
        if (dataObj != null) {
            mediaDisplayMode = dataObj.optInt("md", 2);
        }
    }

    public final void loadDetails() {
        JSONObject dataObj = json.optJSONObject("data");
        nativeDetails = new RefJsonConfigAdNetworksDetails(dataObj);
    }

    public final void loadAdType() {
        if (json != null) {
            adType = json.optInt("type", 1);
        }
    }
}
