/*
 * Ad details configuration bound to the "interstitial" key of the given JSON.
 */
package p.haeg.adnetwork;

import org.json.JSONObject;

public class InterstitialConfig7 extends AdDetailsConfig {

    public InterstitialConfig7(JSONObject config) {
        super(config, "interstitial");
    }
}
