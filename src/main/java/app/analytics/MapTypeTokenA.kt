/*
 * Captures Map<String, Any> as a Gson runtime type for deserialization.
 */
package app.analytics

import com.google.gson.reflect.TypeToken

class MapTypeTokenA : TypeToken<Map<String, Any>>()
