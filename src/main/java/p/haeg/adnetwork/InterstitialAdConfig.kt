/*
 * Passes the JSON to AdNetworkConfigReader under the fixed key "interstitial".
 */
package p.haeg.adnetwork

import org.json.JSONObject

class InterstitialAdConfig(obj: JSONObject) : AdNetworkConfigReader(obj, "interstitial")
