/*
 * Gson TypeToken subclass keeping Map<String, Any> available at runtime.
 */
package app.analytics

import com.google.gson.reflect.TypeToken

class MapTypeTokenB : TypeToken<Map<String, Any>>()
