/*
 * Keeps a JSON filter configuration in memory, holds the strings of its "exclude" array as a set,
 * and times the next fetch. storeDecodedData takes the decoded payload, or the cached file when
 * that payload is empty, then parses it and rebuilds the excluded set. A JSON error wipes the
 * stored keys and resets the object. isReady turns true once parsing yields a non-empty object,
 * and shouldSkip compares the current time with getNextRequestTime.
 */
package p.haeg.adnetwork

import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

class AdFilterConfig : ConfigLoader(
    CacheKeys(
        fileNameToCache = "ge_adv_fl.txt",
        lastCachingTimePrefKey = "adv_filter_LastTimeRequest",
        existencePrefKey = "ge_adv_fl_exist",
    )
), JsonConfigProvider {

    private var filterJson: JSONObject = JSONObject()
    private var excludedKeys: Set<String> = mutableSetOf()

    override fun isEnabled(): Boolean = enabled.get()

    val requestDeadline: Long
        get() = getNextRequestTime()

    /**
     * Skips only while the blocklist flag is on and the next request time is still ahead. For
     * example, a last fetch at 1,000,000 ms with the default interval gives 87,400,000 ms, so any
     * earlier check skips.
     */
    override fun shouldSkip(): Boolean {
        return AppConfig.blockListConfig.isAdvfEnabled &&
                requestDeadline - System.currentTimeMillis() > 0
    }

    override fun parseConfig(rawData: String): String {
        return rawData
    }

    override fun getConfigSource(): ConfigRequest {
        return ConfigRequest(AdContextHolder(true), Any::class.java, null)
    }

    override fun getJsonObject(): JSONObject {
        return filterJson
    }

    override fun storeDecodedData(decodedStreamInMemoryData: String?) {
        // The cached file is read only when the existence flag is set. Otherwise the empty string
        // makes the method return and leaves the current state as it is.
        val decodedData = decodedStreamInMemoryData?.takeIf { it.isNotEmpty() } ?: run {
            if (LocalStorage.getInstance().getBoolean("ge_adv_fl_exist", false)) {
                LocalStorage.getInstance().readLocalFile("ge_adv_fl.txt", "ge_adv_fl_exist")
            } else ""
        }

        if (decodedData.isEmpty()) return

        // A missing "exclude" array makes getJSONArray throw JSONException, which leads to the
        // same reset as malformed JSON.
        try {
            filterJson = JSONObject(decodedData)
            parseExcludeList()
        } catch (e: JSONException) {
            // Removing the last-request key makes getNextRequestTime count from 0.
            LocalStorage.getInstance().removeKey("ge_adv_fl_exist")
            LocalStorage.getInstance().removeKey("adv_filter_LastTimeRequest")
            LocalStorage.getInstance().removeKey("adv_filter_StartTimestamp")
            filterJson = JSONObject()
            ignore(e)
        }
    }

    override fun hasStoredConfig(): Boolean = false

    fun getNextRequestTime(): Long {
        val config = AppConfig.adFilterHolder
        // The interval is in seconds, default one day (86400), counted from the last fetch time in
        // milliseconds, as AbTestManager does.
        return LocalStorage.getInstance().getLong("adv_filter_LastTimeRequest", 0L) +
                TimeUnit.SECONDS.toMillis(config.getLongOrDefault("nextRequest", TimeUnit.DAYS.toSeconds(1)))
    }

    override fun isValid(decodedData: String): Boolean {
        return try {
            JSONObject(decodedData)
            true
        } catch (e: JSONException) {
            false
        }
    }

    /**
     * An empty "{}" payload counts as not ready.
     */
    override fun isReady(): Boolean = filterJson.length() > 0

    override fun applyConfig() {
    }

    override fun onMissingConfig() {
        super.onMissingConfig()
        LocalStorage.getInstance().putBooleanAsync("ge_adv_fl_exist", false)
    }

    override fun notifySuccess() {
        // No-op
    }

    fun disableFilter() {
        enabled.set(false)
    }

    fun getExcludedKeys(): Set<String> = excludedKeys

    /**
     * Builds a fresh set each time, so duplicates collapse and keys from an earlier payload are
     * dropped.
     */
    @Throws(JSONException::class)
    fun parseExcludeList() {
        val excludeArray = filterJson.getJSONArray("exclude")
        excludedKeys = mutableSetOf<String>().apply {
            for (i in 0 until excludeArray.length()) {
                add(excludeArray.getString(i))
            }
        }
    }
}
