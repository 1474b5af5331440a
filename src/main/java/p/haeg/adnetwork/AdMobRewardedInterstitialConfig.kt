/*
 * Hands the possibly null AdMob rewarded-interstitial JSON to GamAdConfig under its own object
 * type.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class AdMobRewardedInterstitialConfig(adMobObj: JSONObject?) :
    GamAdConfig(adMobObj, AdObjectType.ADMOB_REWARDED_INTERSTITIAL_CID)
