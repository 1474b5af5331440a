/*
 * Hands its JSON object and the fixed "interstitial" key to AdNetworkConfig3.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class BigoInterstitialAdapter2(obj: JSONObject) : AdNetworkConfig3(obj, "interstitial")
