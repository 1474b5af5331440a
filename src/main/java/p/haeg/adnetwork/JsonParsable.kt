package p.haeg.adnetwork

import org.json.JSONException
import org.json.JSONObject

/**
 * Interface for classes that can be parsed from a [JSONObject].
 *
 */
fun interface JsonParsable<T> {

    /**
     * Creates an instance of the implementing class from a [JSONObject].
     *
     * @param jsonObject The [JSONObject] containing the initialization values.
     * @return An instance of the implementing class.
     */
    fun fromJSONObject(jsonObject: JSONObject?): T

    companion object {

        /**
         * Creates an instance of the implementing class from a JSON string.
         *
         * @param json The JSON string representation of the object.
         * @return An instance of the implementing class or `null` if the string is null or blank or the parsing fails.
         */
        fun <T> parseJsonString(parser: JsonParsable<T>, json: String?): T? =
            json
                ?.takeIf { it.isNotBlank() }?.let {
                    // Only JSONException is turned into null. Any other exception thrown by the
                    // parser reaches the caller.
                    try {
                        parser.fromJSONObject(JSONObject(it))
                    } catch (e: JSONException) {
                        null
                    }
                }

        /**
         * Creates an instance of the implementing class from a [JsonBuilder] object.
         *
         * @param ahJSON `JsonBuilder` containing the initialization values.
         * @return An instance of the implementing class.
         */
        fun <T> parseJsonObject(parser: JsonParsable<T>, ahJSON: JsonBuilder): T =
            parser.fromJSONObject(ahJSON.getJsonObject())
    }
}
