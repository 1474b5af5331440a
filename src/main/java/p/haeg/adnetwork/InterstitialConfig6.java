/*
 * Parses the "interstitial" object of a network config into six detail configs: wv, ba, raw, cid,
 * lat and res. The constructor builds all of them eagerly through loadAll. A null argument, or one
 * without that key, leaves json empty, so every optJSONObject call returns null and each detail
 * config is built from null.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class InterstitialConfig6 {

    public RefGenericConfigAdNetworksDetails wvConfig;
    public RefGenericConfigAdNetworksDetails baConfig;
    public RefStringConfigAdNetworksDetails rawConfig;
    public RefStringConfigAdNetworksDetails cidConfig;
    public RefStringConfigAdNetworksDetails latConfig;
    public RefGenericConfigAdNetworksDetails resConfig;

    public JSONObject json;

    public InterstitialConfig6(JSONObject json) {
        this.json = new JSONObject();
        // optJSONObject also returns null when the key holds a non-object value, so such a value
        // is treated as absent.
        if (json != null && json.optJSONObject("interstitial") != null) {
            this.json = json.optJSONObject("interstitial");
        }
        loadAll();
    }

    public final void loadRaw() {
        JSONObject res = json.optJSONObject("raw");
        rawConfig = new RefStringConfigAdNetworksDetails(res);
    }

    public final void loadRes() {
        JSONObject res = json.optJSONObject("res");
        resConfig = new RefGenericConfigAdNetworksDetails(res);
    }

    public final void loadLat() {
        JSONObject res = json.optJSONObject("lat");
        latConfig = new RefStringConfigAdNetworksDetails(res);
    }

    public final void loadCid() {
        JSONObject res = json.optJSONObject("cid");
        cidConfig = new RefStringConfigAdNetworksDetails(res);
    }

    public final void loadWv() {
        JSONObject res = json.optJSONObject("wv");
        wvConfig = new RefGenericConfigAdNetworksDetails(res);
    }

    /**
     * Unlike the other loaders this one is not final, so an override runs from the constructor
     * before any subclass fields are initialised.
     */
    public void loadBa() {
        JSONObject res = json.optJSONObject("ba");
        baConfig = new RefGenericConfigAdNetworksDetails(res);
    }

    public final void loadAll() {
        loadWv();
        loadBa();
        loadRaw();
        loadCid();
        loadLat();
        loadRes();
    }


}
