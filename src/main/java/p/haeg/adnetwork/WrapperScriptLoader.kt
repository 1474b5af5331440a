/*
 * Loads a JavaScript wrapper script and fills in its configuration placeholder. shouldSkip
 * throttles updates by comparing the stored last-update time with a configurable delay.
 * storeDecodedData uses freshly downloaded text or, failing that, the locally stored file.
 * injectConfig then substitutes a JSON object built from remote settings and auto-mute flags.
 * releaseCallback re-reads the stored file and injects the configuration again.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class WrapperScriptLoader : ConfigLoader(CacheKeys("wrapper.js", "sdk_w_last_update", "ge_sdk_w_exist")) {

    private var wrapperScript: String? = null

    override fun shouldSkip(): Boolean {
        val storage = LocalStorage.getInstance()
        val lastUpdateTime = storage.getLong("sdk_w_last_update", 0)
        // The delay comes from w_s.w_delay_time and defaults to five days, 432,000,000 ms. A
        // missing timestamp reads as 0, so the first run never skips; an update two days old is
        // skipped.
        val waitTime = AppConfig.sdkConfigHolder.getJsonObject("w_s").optLong("w_delay_time", 1000L * 60 * 60 * 24 * 5)
        val diff = System.currentTimeMillis() - lastUpdateTime
        if (diff < waitTime) {
            return true
        }
        return false
    }

    override fun isValid(decodedData: String): Boolean = true

    override fun applyConfig() {}

    override fun parseConfig(rawData: String): String = rawData

    override fun getConfigSource(): CallbackAdLoader<Any> {
        // The source loader is created on first use and reused afterwards through configCache.
        if (configCache == null) {
            configCache = GeoedgeSdkLoader(AdContextHolder(false), Any::class.java, null)
        }
        return (configCache as GeoedgeSdkLoader)
    }

    fun getWrapperScript(): String? {
        return wrapperScript
    }

    override fun isReady(): Boolean {
        return wrapperScript?.isNotEmpty() == true
    }

    override fun hasStoredConfig(): Boolean {
        return false
    }

    override fun getUpdateDelay(): Long {
        return 0
    }

    override fun storeDecodedData(decodedStreamInMemoryData: String?) {
        var data = decodedStreamInMemoryData
        if (data.isNullOrEmpty()) {
            // Nothing new was downloaded: fall back to the stored script, if there is one
            val storage = LocalStorage.getInstance()
            val exists = storage.getBoolean("ge_sdk_w_exist", false)
            if (!exists) {
                return
            }
            data = storage.readLocalFile("wrapper.js", "ge_sdk_w_exist")
        }
        // An empty stored file ends the call here and leaves the current script unchanged.
        if (data.length == 0) {
            return
        }
        injectConfig(data)
    }

    fun injectConfig(wrapperJS: String) {
        if (wrapperJS.isNotEmpty()) {
            val appConfig = AppConfig
            // Starts from w_s.c, or from an empty object, and always sets debug to false.
            val cfg = appConfig.sdkConfigHolder.getJsonObject("w_s").optJSONObject("c") ?: JSONObject()
            cfg.put("debug", false)
            val isPublisherAutoMute = AdSdkManager.publisherConfig?.j() ?: false
            // autoMute is true only when auto-mute is allowed and either the publisher setting or
            // the forced block-list flag asks for it; a publisher setting of true without
            // permission gives false.
            cfg.put("autoMute", (isPublisherAutoMute || appConfig.blockListConfig.isForceAutoMute) && appConfig.blockListConfig.isAutoMuteAllowed)
            val configStr = cfg.toString()
            // The script carries a placeholder that is replaced by the JSON configuration
            wrapperScript = wrapperJS.replaceFirst("#{cfg}", configStr, true)
        }
    }

    override fun notifySuccess() {}

    override fun releaseCallback() {
        super.releaseCallback()
        val script = LocalStorage.getInstance().readLocalFile("wrapper.js", "ge_sdk_w_exist")
        injectConfig(script)
    }

    /**
     * Reflects the inherited enabled flag, which resetAvailableFlag clears.
     */
    fun isAvailable(): Boolean {
        return enabled.get()
    }

    fun resetAvailableFlag() {
        enabled.set(false)
    }
}
