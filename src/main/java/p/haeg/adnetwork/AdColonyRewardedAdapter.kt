/*
 * Hands its JSON object and the fixed "rewarded" key to NetworkConfigSet.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class AdColonyRewardedAdapter(obj: JSONObject) : NetworkConfigSet(obj, "rewarded")
