/*
 * Fetches and holds the SDK-wide JSON config through ConfigLoader, cached in sdk_c.json with a
 * last-update key and an exists flag. parseConfig URL-decodes the payload stored under "json" and
 * records the SDK and app versions, and isValid checks that the result parses. storeDecodedData
 * turns the data, or the cached file when the data is empty, into jsonData. getJsonObject,
 * getMediationConfig and getAdSdkConfig then read jsonData, isReady gates on its key count, and
 * shouldSkip throttles fetches by the time since the last update.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import org.json.JSONException
import org.json.JSONObject
import java.net.URLDecoder

class SdkConfigRepository :
    ConfigLoader(CacheKeys("sdk_c.json", "sdk_c_last_update", "ge_sdk_c_exist")),
    JsonConfigProvider {

    /**
     * Starts empty, so isReady is false and every lookup returns null until a config is stored.
     * Each store replaces the whole object; nothing is merged.
     */
    private var jsonData = JSONObject()

    /**
     * A missing or empty "json" value throws, and the version keys are written only when decoding
     * succeeds.
     */
    override fun parseConfig(rawData: String): String {
        val json = JSONObject(rawData)
        val config = json.optString("json", "")
        if (config.isNotEmpty()) {
            // The config arrives URL-encoded under the "json" key
            val decodedData = URLDecoder.decode(config, "utf-8")
            LocalStorage.getInstance()
                .putStringAsync("sdk_last_version", "2.34.0")
            LocalStorage.getInstance()
                .putStringAsync(
                    "p_last_version",
                    AppContext.getAppVersionName()
                )
            return decodedData
        } else {
            throw Exception("Can not decode SDKConfig, something is wrong with config [" + rawData + "] or with key [" + "json" + "]")
        }
    }

    override fun isValid(decodedData: String): Boolean {
        try {
            JSONObject(decodedData)
            return true
        } catch (e: JSONException) {
            return false
        }
    }

    /**
     * Falls back to the cached file only when the given data is null or empty and the exists flag
     * is set. If both are empty, jsonData keeps its previous value.
     */
    override fun storeDecodedData(decodedStreamInMemoryData: String?) {
        var decodedData = decodedStreamInMemoryData
        if (decodedData.isNullOrEmpty()) {
            if (LocalStorage.getInstance().getBoolean("ge_sdk_c_exist", false)) {
                decodedData = LocalStorage.getInstance().readLocalFile(
                    "sdk_c.json",
                    "ge_sdk_c_exist"
                )
            }
        }
        if (decodedData.isNullOrEmpty()) return
        try {
            jsonData = JSONObject(decodedData)
        } catch (e: JSONException) {
            // Clearing the exists flag stops the broken cache from being reread. Clearing the last
            // update time makes shouldSkip read 0, so the next fetch is not throttled.
            LocalStorage.getInstance().removeKey("ge_sdk_c_exist")
            LocalStorage.getInstance().removeKey("sdk_c_last_update")
            jsonData = JSONObject()
            MibeFenLog.ignore(e)
        }
    }

    override fun isReady(): Boolean {
        // The config counts as loaded only when it holds more than 12 attributes
        return jsonData.length() > 12
    }

    override fun notifySuccess() {
        // Copies "e_s" into storage as exp_sample, storing 0.0 when the key is absent.
        LocalStorage.getInstance().putDouble(
            "exp_sample",
            jsonData.optDouble("e_s", 0.0)
        )
    }

    override fun applyConfig() {

    }

    override fun getUpdateDelay(): Long = 0 // No retry delay

    /**
     * Both read and reset the base class's enabled flag.
     */
    fun isFetching(): Boolean = enabled.get()
    fun resetFetching() = enabled.set(false)

    override fun getJsonObject(): JSONObject? = jsonData
    /**
     * Creates the SdkConfigRequest on the first call and reuses it on later calls.
     */
    override fun getConfigSource(): CallbackAdLoader<Any> = ((configCache ?: let {
        configCache = SdkConfigRequest(AdContextHolder(false), Any::class.java, null)
        configCache
    })) as SdkConfigRequest


    override fun hasStoredConfig(): Boolean {
        // Reports the request's isDebugMode, or false when the source is not an SdkConfigRequest.
        return ((getConfigSource() as? SdkConfigRequest)?.isDebugMode ?: false)
    }

    override fun shouldSkip(): Boolean {
        val lastUpdate =
            LocalStorage.getInstance().getLong("sdk_c_last_update", 0L)
        // The default delay of 259,200,000 ms is 72 hours. For example, an update 10 hours ago
        // gives 36,000,000 < 259,200,000, so shouldSkip returns true.
        val requestDelay = AppConfig.sdkConfigHolder.getLongOrDefault(
            "delay_time",
            259200000L
        )
        val currentTimestamp = System.currentTimeMillis()
        return currentTimestamp - lastUpdate < requestDelay
    }


    /**
     * Returns the entry named by the SDK's lowercase name, or null when either level is missing. A
     * "mediations" value that is not an object throws JSONException, which is logged and turned
     * into null.
     */
    fun getMediationConfig(adSdk: AdSdk): JSONObject? {
        return try {
            if (jsonData.has("mediations")) jsonData.getJSONObject("mediations")
                .optJSONObject(adSdk.lowerCaseName) else null
        } catch (e: JSONException) {
            MibeFenLog.ignore(e)
            null
        }
    }

    /**
     * Same lookup as getMediationConfig, but under the "adSdks" key.
     */
    fun getAdSdkConfig(adSdk: AdSdk): JSONObject? {
        return try {
            if (jsonData.has("adSdks")) jsonData.getJSONObject("adSdks")
                .optJSONObject(adSdk.lowerCaseName) else null
        } catch (e: JSONException) {
            MibeFenLog.ignore(e)
            null
        }
    }
}
