/*
 * Binds AdNetworkConfig2 to the "interstitial" section of the given config and adds nothing else.
 */
package p.haeg.adnetwork;

import org.json.JSONObject;

public class InterstitialLegacyConfig extends AdNetworkConfig2 {

    public InterstitialLegacyConfig(JSONObject mibeFenConfig) {
        super(mibeFenConfig, "interstitial");
    }


}
