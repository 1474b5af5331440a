/*
 * Holds the A/B test configuration as a JSON object and answers whether a test is active and
 * whether its interstitial or rewarded formats are switched on. Raw data goes through
 * storeDecodedData into abtJsonConfig. When that data is null or empty, it is read from the local
 * "abt.js" file instead, but only if the stored "ge_sdk_abt_exist" flag is set. shouldSkip must
 * run before notifySuccess, because it saves the previous test id and group that notifySuccess
 * compares against. applyConfig arms requestPending, which notifySuccess needs before it does
 * anything. When a request is due depends on the stored last-request time plus a TTL in seconds.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

class AbTestManager : ConfigLoader(CacheKeys("abt.js", "sdkLastTimeRequest", "ge_sdk_abt_exist")), JsonConfigProvider {


    /**
     * Both start empty and are filled by shouldSkip from abTestingHolder; notifySuccess treats
     * them as the test id and group from before the latest load.
     */
    private var testId: String = ""
    private var testGroup: String = ""
    var abtJsonConfig: JSONObject = JSONObject()
    /**
     * applyConfig sets this and notifySuccess clears it; while it is false, notifySuccess has no
     * effect.
     */
    var requestPending: AtomicBoolean = AtomicBoolean(false)

    var testRunning: AtomicBoolean = AtomicBoolean(false)

    fun getTestStartTimestamp(): Long = LocalStorage.getInstance().getLong("sdkTestStartTimestamp", 0L)

    fun getTestId(): String = abtJsonConfig.optString("sdkTestId")

    /**
     * Age is truncated to whole hours, so a start 90 minutes ago gives 1; a stored start of 0
     * means no test has started and gives null.
     */
    fun getTestAgeInHours(): Long? {
        val startTime = getTestStartTimestamp()
        return if (startTime == 0L) null else {
            val currentTime = System.currentTimeMillis()
            TimeUnit.MILLISECONDS.toHours(currentTime - startTime)
        }
    }

    fun shouldCopyPublisherSettings(): Boolean {
        return abtJsonConfig.optBoolean("copyPublisherSettings")
    }

    fun isSilent(): Boolean = abtJsonConfig.optBoolean("isSilent")

    /**
     * Debug mode, a missing or empty "sdkTestId" in the config, or the block-list flag being off
     * each make the test inactive.
     */
    fun isAbTestActive(): Boolean {
        return !AdSdkManager.instance.isDebugMode && getTestId().isNotEmpty() && AppConfig.blockListConfig.isAbtEnabled
    }

    fun isAdFormatEnabled(adFormat: AdFormat): Boolean {
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> isFormatKeyEnabled("tli")
            AdFormat.REWARDED -> isFormatKeyEnabled("tlr")
            else -> false
        }
    }

    /**
     * With the block-list flag off the delay is 0. Otherwise it is the milliseconds until
     * getNextRequestTime, clamped so an overdue request gives 0. For example, with the last
     * request at T and a TTL of 86400 s, at T+86,000,000 ms the delay is 400,000 ms.
     */
    override fun getUpdateDelay(): Long {
        if (!AppConfig.blockListConfig.isAbtEnabled) {
            return 0L
        }

        val nextRequest = getNextRequestTime()
        val now = System.currentTimeMillis()
        return (nextRequest - now).coerceAtLeast(0)    }


    override fun parseConfig(rawData: String): String = rawData

    /**
     * If parsing fails, the exist flag, last-request time and start timestamp are removed and the
     * config is reset to an empty object. With the last-request time back at 0, getNextRequestTime
     * lands in the past, so shouldSkip no longer holds the next request back.
     */
    override fun storeDecodedData(decodedStreamInMemoryData: String?) {
        var dataToStore = decodedStreamInMemoryData ?: ""
        if (dataToStore.isEmpty()) {

            if (!LocalStorage.getInstance().getBoolean("ge_sdk_abt_exist", false)) {
                return
            }

            dataToStore = LocalStorage.getInstance().readLocalFile("abt.js", "ge_sdk_abt_exist")
        }

        // The local file can also come back empty, and that leaves the current config in place.
        if (dataToStore.isEmpty())
            return

        try {
            abtJsonConfig = JSONObject(dataToStore)
        } catch (e: JSONException) {
            LocalStorage.getInstance().removeKey("ge_sdk_abt_exist")
            LocalStorage.getInstance().removeKey("sdkLastTimeRequest")
            LocalStorage.getInstance().removeKey("sdkTestStartTimestamp")
            abtJsonConfig = JSONObject()
            ignore(e)
        }
    }

    override fun getJsonObject(): JSONObject {
        return abtJsonConfig
    }

    override fun isValid(decodedData: String): Boolean {
        return try {
            JSONObject(decodedData)
            true
        } catch (_: JSONException) {
            false
        }
    }

    /**
     * Reads b.f.<key>.e. A missing level or a value that is not a boolean gives false, and an
     * inactive test gives false for every key.
     */
    fun isFormatKeyEnabled(adFormatKey: String): Boolean {

        if (!isAbTestActive()) return false

        val formatObject =  abtJsonConfig
            .optJSONObject("b")?.optJSONObject("f")?.optJSONObject(adFormatKey)

        return formatObject?.optBoolean("e") == true
    }

    /**
     * The start timestamp is only rewritten when both the test id and the test group differ from
     * the ones shouldSkip saved. An id and group that are both empty remove the exist flag and the
     * start timestamp. configCache is always replaced by a fresh ConfigRequest2 once a pending
     * request completes.
     */
    override fun notifySuccess() {
        if (requestPending.get()) {
            val newTestId = abtJsonConfig.optString("sdkTestId", "")
            if (testId != newTestId) {
                val newTestGroup = abtJsonConfig.optString("sdkTestGroup", "")
                if (testGroup != newTestGroup) {
                    LocalStorage.getInstance().putLongAsync("sdkTestStartTimestamp", System.currentTimeMillis())
                }

                // No test id and no test group: drop the stored test state.
                if (newTestId.isEmpty() && newTestGroup.isEmpty()) {
                    LocalStorage.getInstance().removeKey("ge_sdk_abt_exist")
                    LocalStorage.getInstance().removeKey("sdkTestStartTimestamp")
                }
            }

            requestPending.set(false)
            AdSdkManager.instance.startLimitTrackers()

            configCache = ConfigRequest2(AdContextHolder(true), Any::class.java, null)
        }
    }

    override fun applyConfig() {
        requestPending.set(true)
    }

    /**
     * Creates the request lazily, so repeated calls return the same instance until notifySuccess
     * replaces it.
     */
    override fun getConfigSource(): CallbackAdLoader<Any> {
        if (configCache == null) {
            configCache = ConfigRequest2(AdContextHolder(true), Any::class.java, null)
        }
        return configCache as ConfigRequest2
    }

    override fun isEnabled(): Boolean {
        return AppConfig.blockListConfig.isAbtEnabled
    }

    /**
     * Apart from deciding, this call saves the current test id and group as a side effect. It
     * skips when the block-list flag is off, or while the next request time is still in the
     * future.
     */
    override fun shouldSkip(): Boolean {

        // Skip ABT test if the config is not enabled:
        if (!AppConfig.blockListConfig.isAbtEnabled){
            return true
        }

        testId = AppConfig.abTestingHolder.getString("sdkTestId")
        testGroup = AppConfig.abTestingHolder.getString("sdkTestGroup")

        // Skip ABT test if too soon to request:
        val now = System.currentTimeMillis()
        return (getNextRequestTime() - now > 0)
    }

    /**
     * Ready means the parsed config has at least one key; a failed parse resets it to empty, which
     * makes this false.
     */
    override fun isReady(): Boolean {
        return abtJsonConfig.length() > 0
    }

    override fun hasStoredConfig(): Boolean = false

    fun getRawConfig(): JSONObject {
        return abtJsonConfig
    }

    fun getFormatConfig(): JSONObject? {
        return abtJsonConfig
            .optJSONObject("b")?.optJSONObject("f")
    }

    /**
     * Determines the next request time for A/B testing data.
     *
     * This method calculates the next time that the request to fetch A/B testing data
     * should be sent, based on the configured TTL (Time To Live) and the last request time.
     *
     * @return The timestamp (in milliseconds) when the next request should be made.
     */
    fun getNextRequestTime(): Long {
        // The TTL is in seconds and defaults to 86400. With no stored last request (0), the result
        // equals the TTL in milliseconds, which is already past, so a request is due.
        val ttl = AppConfig.abTestingHolder.getLongOrDefault("nextRequest", 86400L)
        return getLastTimeRequest() + TimeUnit.SECONDS.toMillis(ttl)
    }

    fun getTestGroup(): String {
        return abtJsonConfig.optString("sdkTestGroup")
    }

    fun getLastTimeRequest(): Long {
        return LocalStorage.getInstance().getLong("sdkLastTimeRequest", 0L)
    }

    fun markAvailable() {
        enabled.set(true)
    }

    /**
     * Passing null sends storeDecodedData down its fallback path, which reads "abt.js" if the
     * exist flag is set.
     */
    fun loadFromStorage() {
        storeDecodedData(null)
    }

    fun isAvailable(): Boolean {
        return enabled.get()
    }

    override fun setAvailable(availability: Boolean) {
        if (!AppConfig.blockListConfig.isAbtEnabled) {
            enabled.set(false)
        }
        enabled.set(availability)
    }

    fun isMandatory(): Boolean {
        return false
    }
}
