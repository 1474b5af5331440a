/*
 * Hands its JSON object and the fixed "rewarded" key to AdInstance.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class AdNetworkConfig4(obj: JSONObject) :
    AdInstance(obj, "rewarded")
