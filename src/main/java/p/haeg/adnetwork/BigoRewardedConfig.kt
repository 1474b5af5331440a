/*
 * Rewarded config: hands the JSON and the "rewarded" section name to AdNetworkConfig3 unchanged.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class BigoRewardedConfig(obj: JSONObject?) : AdNetworkConfig3(obj, "rewarded")
