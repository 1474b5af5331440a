/*
 * Builds the shared network config from JSON, with "interstitial" as its format key.
 */
package p.haeg.adnetwork;

import org.json.JSONObject;

public class InterstitialJsonWrapper extends AdNetworkConfig7 {

    public InterstitialJsonWrapper(JSONObject jsonObject) {
        super(jsonObject, "interstitial");
    }

}
