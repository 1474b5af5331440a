/*
 * AdNetworkConfig6 built from the given JSON under the "banner" key.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class BannerAdConfig2(jsonObject: JSONObject) : AdNetworkConfig6(jsonObject, "banner") {
}
