/*
 * Binds a JSON ad container to AdInstance under the label "interstitial".
 */
package p.haeg.adnetwork

import org.json.JSONObject

class InterstitialJsonAd(jsonAdContainer: JSONObject) :
    AdInstance(jsonAdContainer, "interstitial")
