/*
 * Config set for rewarded ads, built from an optional AdMob JSON object.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class AdMobRewardedConfig : NetworkConfigSet {
    constructor(adMobObj: JSONObject?) : super(adMobObj, "rewarded")
}
