/*
 * Binds the shared ad-network config parsing to the "native" format section.
 */
package p.haeg.adnetwork

import org.json.JSONObject

internal class AdMobNativeAd(adMobObj: JSONObject) : AdConfigProvider(adMobObj, "native") {
}
