package p.haeg.adnetwork

import org.json.JSONObject

/**
 * Reuses JsonBannerBase parsing under the "native" config key.
 */
class PrebidNativeAdapter(obj: JSONObject) : JsonBannerBase(obj, "native")
