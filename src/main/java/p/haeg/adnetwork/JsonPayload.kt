package p.haeg.adnetwork

import org.json.JSONObject

/**
 * A JsonBuilder that is used on a single thread and keeps the previous value when a put fails.
 */
class JsonPayload(
    json: JSONObject = JSONObject()
) : JsonBuilder(
    json,
    isBuilderUsedInSameThread = true,
    usePreviousValueOnError = true
)
