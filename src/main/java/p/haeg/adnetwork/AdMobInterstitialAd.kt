/*
 * Specializes AdMobConfig for interstitial ads with the fixed "interstitial" label.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class AdMobInterstitialAd constructor(adMobObj: JSONObject) :
    AdMobConfig(adMobObj, "interstitial") {}
