/*
 * Passes its JSON and the "rewarded" name to AdNetworkConfigReader, adding nothing of its own.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class MolocoRewardedConfig(obj: JSONObject) : AdNetworkConfigReader(obj, "rewarded")
