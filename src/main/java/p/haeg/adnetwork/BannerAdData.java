/*
 * Holds the mediation config read from a banner JSON object, tagged "banner".
 */
package p.haeg.adnetwork;

import org.json.JSONObject;

 public class BannerAdData extends MediationConfigHolder {

    public BannerAdData(JSONObject bannerAdObject) {
        super(bannerAdObject, "banner");
    }


}
