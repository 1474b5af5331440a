package p.haeg.adnetwork

import org.json.JSONObject

/**
 * A JsonBuilder over the given json.
 */
class JsonPayload(
    json: JSONObject = JSONObject()
) : JsonBuilder(
    json
)
