/*
 * Holds a block-list configuration loaded through ConfigLoader: raw JSON text is checked, stored
 * and split into domains, click domains, bidders, SDK settings and SDK config. storeDecodedData
 * falls back to a locally cached file when no fresh data arrives, and a parse failure resets only
 * rawConfig. Most getters read feature flags under sdk_settings.ff, where each flag object has a
 * short key with an "e" boolean, and return defaults when a level is missing. Refresh timing comes
 * from shouldSkip, which compares the stored last-update time with delayMillis.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.features.FeaturePriorityInfo
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The cache keys name the stored file, the last-update timestamp read by shouldSkip, and the flag
 * that storeDecodedData checks before reading that file.
 */
class BlockListConfig : ConfigLoader(
    CacheKeys(
        "bl_ge.txt",
        "bl_last_update",
        "ge_bl_exist"
    )
), JsonConfigProvider {

    /**
     * The whole parsed document, returned by getJsonObject; it stays empty until a parse succeeds.
     */
    private var rawConfig: JSONObject = JSONObject()
    var domains: JSONObject = JSONObject()
        private set
    var clkDomains: JSONObject = JSONObject()
        private set
    var bidders: JSONObject = JSONObject()
        private set
    var sdkSettings: JSONObject = JSONObject()
        private set
    var sdkConfig: JSONObject = JSONObject()
        private set
    /**
     * Replaced only when sdk_settings holds a "p" object, otherwise it keeps its default.
     */
    var priorityInfo = FeaturePriorityInfo()
        private set
    /**
     * Starts true and is cleared only by notifySuccess.
     */
    val iscFlag = AtomicBoolean(true)

    /**
     * Lazy, so it is computed once on first read and later config loads do not change it; a read
     * before any load caches false.
     */
    private val ltvEnabled by lazy {
        sdkSettings.optJSONObject("ff")
            ?.optJSONObject("ltv")
            ?.optBoolean("e", false) ?: false
    }

    /**
     * Also cached on first read; the value is in seconds, so the default of 600 becomes 600000 ms.
     */
    private val ltvThreshold by lazy {
        val thresholdSeconds = sdkSettings.optJSONObject("ff")
            ?.optJSONObject("ltv")
            ?.optLong("th", 600L)
            ?: 600L
        TimeUnit.SECONDS.toMillis(thresholdSeconds)
    }

    /**
     * A missing key gives an empty object, and a value that is not an object makes getJSONObject
     * throw, which is reported and also gives an empty object.
     */
    @Synchronized
    fun optSubObject(jsonObj: JSONObject, jsonKey: String): JSONObject {
        return try {
            if (jsonObj.has(jsonKey)) {
                jsonObj.getJSONObject(jsonKey)
            } else JSONObject()
        } catch (e: JSONException) {
            CrashReporter.INSTANCE.reportException(e, "saved_exception", ErrorReason.SDK_EXCEPTION, "exception", null)
            MibeFenLog.ignore(e)
            JSONObject()
        }
    }

    /**
     * The refresh delay is the same value that shouldSkip compares against.
     */
    override fun getUpdateDelay(): Long {
        return delayMillis
    }

    /**
     * The raw text is passed through unchanged; parsing happens in storeDecodedData.
     */
    override fun parseConfig(rawData: String): String {
        return rawData
    }

    /**
     * Null or empty input falls back to the cached file only when its existence flag is set;
     * otherwise the method returns and keeps the current state.
     */
    override fun storeDecodedData(decodedData: String?) {
        val data = decodedData?.takeIf { it.isNotEmpty() }
            ?: if (LocalStorage.getInstance().getBoolean("ge_bl_exist", false)) {
                LocalStorage.getInstance().readLocalFile(
                    "bl_ge.txt",
                    "ge_bl_exist"
                )
            } else {
                return
            }

        // The cached file can itself be empty, and then nothing is parsed.
        if (data.isEmpty()) return

        try {
            rawConfig = JSONObject(data).also {
                clkDomains = optSubObject(it, "clkDomains")
                domains = optSubObject(it, "domains")
                bidders = optSubObject(it, "bidders")
                sdkSettings = optSubObject(it, "sdk_settings")
                sdkConfig = optSubObject(it, "sdk_config")
                // priorityInfo is built from "p" inside sdk_settings, not from the top level.
                sdkSettings.optJSONObject("p")?.let { innerObject ->
                    priorityInfo = FeaturePriorityInfo.fromJSONObject(innerObject)
                }
            }
        } catch (e: Exception) {
            // The sub-objects are not cleared here, so isReady can still report true from domains.
            rawConfig = JSONObject()
            MibeFenLog.ignore(e)
        }
    }

    override fun getJsonObject(): JSONObject = rawConfig

    /**
     * The only check is that the text parses as a JSON object; for example "[]" or "" return
     * false.
     */
    override fun isValid(decodedData: String): Boolean {
        return try {
            JSONObject(decodedData)
            true
        } catch (e: JSONException) {
            false
        }
    }

    /**
     * && binds tighter than ||, so this reads as (rawConfig and clkDomains both non-empty) or
     * domains non-empty.
     */
    override fun isReady(): Boolean =
        rawConfig.length() > 0 && clkDomains.length() > 0 || domains.length() > 0

    @Synchronized
    override fun notifySuccess() {
        iscFlag.set(false)
    }

    /**
     * Marks the client active and drops the stored key, the reverse of what onMissingConfig
     * records.
     */
    override fun applyConfig() {
        LocalStorage.getInstance().putBooleanAsync("client_active", true)
        LocalStorage.getInstance().removeKey("client_last_key")
    }

    /**
     * The loader is created on first call and then reused through configCache.
     */
    override fun getConfigSource(): CallbackAdLoader<Any>
        {
            if (configCache == null) {
                configCache = BlocklistConfigLoader(
                    AppContext.getApiKey(),
                    AdContextHolder(false),
                    Any::class.java,
                    null
                )
            }
            return configCache as BlocklistConfigLoader
        }

    /**
     * Clearing the existence flag stops storeDecodedData from reading the cached file afterwards,
     * and the current API key is stored with the inactive state.
     */
    override fun onMissingConfig() {
        super.onMissingConfig()
        LocalStorage.getInstance()
            .putBooleanAsync("ge_bl_exist", false)
        LocalStorage.getInstance().putBooleanAsync("client_active", false)
        LocalStorage.getInstance().putStringAsync("client_last_key", AppContext.getApiKey())
    }

    // The cached block list is fresh while its age is below the refresh delay
    override fun shouldSkip(): Boolean {
        // A missing timestamp reads as 0, so the age is huge and nothing is skipped; with the
        // default delay of 7200000 ms, an update one hour ago gives 3600000 < 7200000 and skips.
        val lastUpdate = LocalStorage.getInstance().getLong("bl_last_update", 0L)
        return System.currentTimeMillis() - lastUpdate < delayMillis
    }

    val extraConfig: JSONObject?
        get() = sdkSettings.optJSONObject("ff")
            ?.optJSONObject("x")

    val dbmConfig: JSONObject?
        get() = sdkSettings.optJSONObject("ff")
            ?.optJSONObject("dbm")

    /**
     * Reads integer SDK ids from ff.fc.usan; ids that AdSdk.valueFrom does not map are skipped,
     * and a JSONException gives an empty list.
     */
    val usanSdks: List<AdSdk>
        get() {
            return try {
                val usanSdks: MutableList<AdSdk> = mutableListOf()

                sdkSettings
                    .optJSONObject("ff")
                    ?.optJSONObject("fc")
                    ?.optJSONArray("usan")
                    ?.let { usanArray ->
                        for (i in 0 until usanArray.length()) {
                            val sdk = AdSdk.valueFrom(usanArray.get(i) as Int) ?: continue
                            usanSdks.add(sdk)
                        }
                    }

                usanSdks.toList()
            }

            catch (e: JSONException) {
                MibeFenLog.ignore(e)
                emptyList()
            }
        }

    /**
     * Same parsing as usanSdks, but from ff.fcr.usan.
     */
    val fcrSdks: List<AdSdk>
        get() {
            return try {
                val usanSdks: MutableList<AdSdk> = mutableListOf()

                sdkSettings
                    .optJSONObject("ff")
                    ?.optJSONObject("fcr")
                    ?.optJSONArray("usan")
                    ?.let { usanArray ->
                        for (i in 0 until usanArray.length()) {
                            val sdk = AdSdk.valueFrom(usanArray.get(i) as Int) ?: continue
                            usanSdks.add(sdk)
                        }
                    }

                usanSdks.toList()
            }

            catch (e: JSONException) {
                MibeFenLog.ignore(e)
                emptyList()
            }
        }

    /**
     * Minimum timeout for "fc", 15 when the key or any level above it is missing.
     */
    val fcMinTimeout: Long
        get() {
            return sdkSettings
                .optJSONObject("ff")
                ?.optJSONObject("fc")
                ?.optLong("mt", 15L) ?: 15L
        }

    val isAbtEnabled: Boolean
        get() {
            return sdkSettings
                .optJSONObject("ff")
                ?.optJSONObject("abt")
                ?.optBoolean("e", false) ?: false
        }

    val isAnalyticsEnabled: Boolean
        get() {
            return sdkSettings
                .optJSONObject("ff")
                ?.optJSONObject("ana")
                ?.optBoolean("e", false) ?: false
        }
    val isAdvfEnabled: Boolean
        get() {
            return sdkSettings
                .optJSONObject("ff")
                ?.optJSONObject("advf")
                ?.optBoolean("e", false) ?: false
        }

    val isFcEnabled: Boolean
        get() {
            return sdkSettings
                .optJSONObject("ff")
                ?.optJSONObject("fc")
                ?.optBoolean("e", false) ?: false
        }

    /**
     * Returns the lazily cached value, so it reflects the settings present on first read.
     */
    val isLtvEnabled: Boolean
        get() {
            return ltvEnabled
        }
    val ltvThresholdMillis: Long
        get() = ltvThreshold
    /** Whether the feature flag [key] ("ff" -> key -> "e") is on. */
    fun isFeatureEnabled(key: String): Boolean =
        sdkSettings.optJSONObject("ff")?.optJSONObject(key)?.optBoolean("e", false) ?: false

    val isApsEnabled: Boolean
        get() {
            return sdkSettings
                .optJSONObject("ff")
                ?.optJSONObject("aps")
                ?.optBoolean("e", false) ?: false
        }

    /**
     * Reads sdk_config rather than sdk_settings, with no "ff" level in between.
     */
    val isApsmEnabled: Boolean
        get() {
            return sdkConfig
                .optJSONObject("apsm")
                ?.optBoolean("e", false) ?: false
        }
    val isFcrEnabled: Boolean
        get() {
            return sdkSettings
                .optJSONObject("ff")
                ?.optJSONObject("fcr")
                ?.optBoolean("e", false) ?: false
        }

    val isScEnabled: Boolean
        get() {
            return sdkSettings
                .optJSONObject("ff")
                ?.optJSONObject("sc")
                ?.optBoolean("e", false) ?: false
        }

    /** Auto-mute of auto-playing ads ("am"): allowed with "e", applied to every ad with "f". */
    val isAutoMuteAllowed: Boolean
        get() {
            return sdkSettings
                .optJSONObject("ff")
                ?.optJSONObject("am")
                ?.optBoolean("e", false) ?: false
        }

    /**
     * Reads "f" from the same "am" object; this getter does not check "e".
     */
    val isForceAutoMute: Boolean
        get() {
            return sdkSettings
                .optJSONObject("ff")
                ?.optJSONObject("am")
                ?.optBoolean("f", false) ?: false
        }

    /** Reading the ad tags' AH_SDK_* variables ("atp"). */
    val isAdTagParsingEnabled: Boolean
        get() {
            return sdkSettings
                .optJSONObject("ff")
                ?.optJSONObject("atp")
                ?.optBoolean("e", false) ?: false
        }
    /**
     * Same default handling as fcMinTimeout, with 20 as the fallback.
     */
    val fcrMinTimeout: Long
        get() {
            return sdkSettings
                .optJSONObject("ff")
                ?.optJSONObject("fcr")
                ?.optLong("mt", 20L) ?: 20L
        }
    /**
     * Timeout for "sc" read as an Int, 24 when missing.
     */
    val scTimeout: Int
        get() {
            return sdkSettings
                .optJSONObject("ff")
                ?.optJSONObject("sc")
                ?.optInt("t", 24) ?: 24
        }

    /**
     * Defaults of 1000 for "mna" and 7 for "mof" apply when the "ana" object or the key is
     * missing.
     */
    val anaMinAppCount: Int
        get() {
            return sdkSettings
                .optJSONObject("ff")
                ?.optJSONObject("ana")
                ?.optInt("mna", 1000) ?: 1000
        }

    val anaMinOffers: Int
        get() {
            return sdkSettings
                .optJSONObject("ff")
                ?.optJSONObject("ana")
                ?.optInt("mof", 7) ?: 7
        }

    /**
     * Read from AppConfig on every call, defaulting to 7200000 ms, which is two hours.
     */
    val delayMillis: Long
        get() = AppConfig.sdkConfigHolder.getLongOrDefault(
            "b_delay_time",
            7200000L
        )

    /**
     * deactivate and isActive share the inherited enabled flag.
     */
    fun deactivate() {
        enabled.set(false)
    }

    fun isActive(): Boolean {
        return enabled.get()
    }
    /**
     * Always false, whatever the local cache holds.
     */
    override fun hasStoredConfig(): Boolean {
        return false
    }
}
