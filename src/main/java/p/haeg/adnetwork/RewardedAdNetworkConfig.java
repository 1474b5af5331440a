/*
 * Config holder for the "rewarded" section of an ad-network JSON config.
 */
package p.haeg.adnetwork;

import org.json.JSONObject;

public class RewardedAdNetworkConfig  extends MediationConfigHolder {

    public RewardedAdNetworkConfig(JSONObject adNetworkConfig){
        super(adNetworkConfig, "rewarded");
    }

}
