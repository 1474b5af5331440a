package p.haeg.adnetwork

import org.json.JSONObject

/**
 * Reads the "rewarded" section of the given JSON.
 */
class RewardedConfig2(json: JSONObject?) : AdNetworkConfig6(json, "rewarded")
