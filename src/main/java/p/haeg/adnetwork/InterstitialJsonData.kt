/*
 * Builds a network config set from a JSON object under the key interstitial.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class InterstitialJsonData(obj: JSONObject) :
    NetworkConfigSet(
        obj,
        "interstitial",
    )
