/*
 * Config reader for the native format, keyed by "native".
 */
package p.haeg.adnetwork

import org.json.JSONObject

class NativeAdResponse(
    obj: JSONObject
) : AdNetworkConfigReader(obj, FORMAT_TYPE_KEY) {
    companion object {
        private const val FORMAT_TYPE_KEY = "native"
    }
}
