/*
 * Binds an AdMob JSON object to AdConfigProvider with the string "banner".
 */
package p.haeg.adnetwork

import org.json.JSONObject

internal class AdMobBannerAd(adMobObj: JSONObject) :
    AdConfigProvider(adMobObj, "banner")
