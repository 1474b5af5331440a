package analytics

import com.google.gson.reflect.TypeToken

/**
 * Gson TypeToken for Map type
 */
class MapTypeToken : TypeToken<Map<String?, Any?>?>()
