/*
 * Hands the JSON and the "banner" key to the AdNetworkConfig7 constructor.
 */
package p.haeg.adnetwork;

import org.json.JSONObject;

public class BannerConfig4 extends AdNetworkConfig7 {

    public BannerConfig4(JSONObject json) {
        super(json, "banner");
    }
}
