/*
 * Binds a JSON ad container to ConfigHolder under the label "banner".
 */
package p.haeg.adnetwork

import org.json.JSONObject

class BannerJsonAd(jsonAdContainer: JSONObject) :
    ConfigHolder(jsonAdContainer, "banner")
