package p.haeg.adnetwork;

import org.json.JSONObject;

public class RewardedNetworkConfig extends AdNetworkConfig2 {


    /**
     * Reads only the "rewarded" section of the network JSON.
     */
    public RewardedNetworkConfig(JSONObject json) {
        super(json, "rewarded");
    }

}
