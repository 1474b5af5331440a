/*
 * Binds the rewarded section of a JSON configuration to the generic config holder, adding nothing
 * of its own.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class RewardedConfig3(obj: JSONObject) :
    ConfigHolder(obj, "rewarded")
