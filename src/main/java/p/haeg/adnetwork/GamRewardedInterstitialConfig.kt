/*
 * Binds the GAM config reader to the rewarded-interstitial object type.
 */
package p.haeg.adnetwork

import org.json.JSONObject

public class GamRewardedInterstitialConfig(adMobObj: JSONObject?) :
    GamAdConfig(adMobObj, AdObjectType.GAM_REWARDED_INTERSTITIAL_CID)
