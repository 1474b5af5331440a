/*
 * Passes the JSON to ConfigHolder under the fixed key "interstitial".
 */
package p.haeg.adnetwork

import org.json.JSONObject

class InterstitialAdSettings(obj: JSONObject) : ConfigHolder(obj, "interstitial")
