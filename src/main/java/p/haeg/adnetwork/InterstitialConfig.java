/*
 * Binds the mediation config holder to the "interstitial" section key.
 */
package p.haeg.adnetwork;

import org.json.JSONObject;

public class InterstitialConfig extends MediationConfigHolder {

    public InterstitialConfig(JSONObject json) {
        super(json, "interstitial");
    }

}
