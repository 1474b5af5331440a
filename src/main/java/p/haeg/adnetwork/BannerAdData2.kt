/*
 * Ad data config built from the given JSON, tagged with "banner".
 */
package p.haeg.adnetwork

import org.json.JSONObject

class BannerAdData2(jsonData: JSONObject) : AdDataConfig(jsonData, "banner")
