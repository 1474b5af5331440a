/*
 * Passes the JSON to AdDataConfig together with the fixed label "native".
 */
package p.haeg.adnetwork

import org.json.JSONObject

internal class NativeAdData2(jsonObject: JSONObject) : AdDataConfig(jsonObject, "native")
