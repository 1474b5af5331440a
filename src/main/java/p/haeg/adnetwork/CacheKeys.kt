/*
 * Groups a cache file name with its two preference key names.
 */
package p.haeg.adnetwork

class CacheKeys(
    val fileNameToCache: String,
    val lastCachingTimePrefKey: String,
    val existencePrefKey: String
)
