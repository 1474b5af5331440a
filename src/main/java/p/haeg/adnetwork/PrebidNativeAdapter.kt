package p.haeg.adnetwork

import org.json.JSONObject

/**
 * Reuses ConfigHolder parsing under the "native" config key.
 */
class PrebidNativeAdapter(obj: JSONObject) : ConfigHolder(obj, "native")
