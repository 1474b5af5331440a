package p.haeg.adnetwork

import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.features.uan.UANFailureReason
import java.io.UnsupportedEncodingException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import org.json.JSONException

/**
 * Generic configuration loader.
 * Handles reading raw config data, caching it and invoking [ResultListener]
 * when results are available. Implementations specialize how configs are
 * parsed and validated.
 */
abstract class ConfigLoader(configServiceParams: CacheKeys) : ConfigService {

    private val params = configServiceParams

    private var status = RequestStatus.SUCCESS


    /** Holds a reference to the listener that will be notified upon completion. */
    private var callback: ResultListener? = null

    /** Atomic flag to track whether this service is currently enabled. */
    protected val enabled = AtomicBoolean(true)

    /** An [CallbackAdLoader] instance for fetching or updating configurations. */
    protected var configCache: CallbackAdLoader<*>? = null

    /**
     * Fetches the configuration data and processes it.
     *
     */
    override suspend fun load(callback: ResultListener): RequestStatus {
        // Runs before canFetch and getConfigSource so subclasses can set up state those depend on.
        prepare()

        if (canFetch()) {

            // Stored only on the fetch path; notifyIfReady later clears it.
            this.callback = callback

            try {
                // The load ends with the answer, so the synchronizer reports once every config is in; a
                // request that the queue holds until the start has succeeded does not hold the pass.
                val source = getConfigSource()
                val held = !AdRequestQueue.getInstance().canSendRequest(source)
                suspendCancellableCoroutine { answered ->
                    EndPointRequests.sendRequest(source) { result, rawData, data ->
                        try { onResult(result, rawData, data) } finally { if (answered.isActive) answered.resume(Unit) }
                    }
                    if (held && answered.isActive) answered.resume(Unit)
                }
            } catch (e: Exception) {
                // Any exception from the request falls back to stored config, or to the
                // missing-config failure if none is saved.
                ignore(e)
                fallback()
            }

        } else if (!isReady()) {
            fetchSafely()
        }

        // Returns the status after the answer; it stays SUCCESS unless onMissingConfig has set
        // FAILURE_AND_STOP.
        return status

    }

    /**
     * Called before [getConfigSource] is accessed to perform any initialization.
     * Does nothing by default.
     */
    override fun prepare() {}


    /**
     * Retrieves a [CallbackAdLoader] instance configured for fetching the needed data.
     */
    abstract fun getConfigSource(): CallbackAdLoader<Any>


    /**
     * Parses the raw service data into a processed [String].
     *
     * @param rawData The raw data from the service request.
     * @return The processed string.
     */
    @Throws(UnsupportedEncodingException::class, JSONException::class)
    abstract fun parseConfig(rawData: String): String

    /**
     * Stores the parsed data. Called if the original response was
     * successful or a fallback was triggered, but lets the subclass decide how to handle storing it.
     *
     * @param decodedStreamInMemoryData The transformed/in-memory representation of the fetched data.
     */
    abstract fun storeDecodedData(decodedStreamInMemoryData: String?)


    /**
     * Parses the raw data from the service and stores it in the cache if valid.
     *
     * @param rawData The raw data returned from the service.
     * @return The processed [String] representation of the configuration, or null if it could not be parsed.
     */
    protected fun decodeConfig(rawData: String): String? {

        // Empty input is treated as unparseable and yields null without touching storage.
        if (rawData.isEmpty()) {
            return null
        }

        return try {

            val jsonData = parseConfig(rawData)

            // Invalid or empty parsed data is still returned, but is neither cached nor applied.
            if (jsonData.isNotEmpty() && isValid(jsonData)) {

                // Writes the file only when nothing is stored yet, so an existing cached copy is
                // kept.
                if (!hasStoredConfig()) {
                    LocalStorage.getInstance().cacheFileWithTimestamp(
                        fileName = params.fileNameToCache,
                        fileContent = jsonData,
                        existencePrefKey = params.existencePrefKey,
                        lastCachingTimePrefKey = params.lastCachingTimePrefKey
                    )
                }

                applyConfig()

            }

            jsonData

        } catch (e: JSONException) {
            ignore(e)
            null
        } catch (e: UnsupportedEncodingException) {
            // Clears the existence and timestamp keys so hasSavedConfig reports false for this
            // entry.
            LocalStorage.getInstance().removeKey(params.existencePrefKey)
            LocalStorage.getInstance().removeKey(params.lastCachingTimePrefKey)
            ignore(e)
            null
        }

    }

    /**
     * Performs application-specific logic once the configuration has been validated.
     */
    abstract fun applyConfig()

    /**
     * Returns true if the configuration is ready for use.
     */
    abstract fun isReady(): Boolean

    /**
     * Returns if the loader is enabled and eligible to load configuration remotely.
     */
    override fun isEnabled(): Boolean {
        return true
    }


    abstract fun shouldSkip(): Boolean

    abstract fun hasStoredConfig(): Boolean

    abstract fun isValid(decodedData: String): Boolean

    fun readBoolPref(configPrefKey: String): Boolean {
        return LocalStorage.getInstance().getBoolean(configPrefKey, false)
    }

    abstract fun notifySuccess()

    /**
     * Releases any callback reference to prevent memory leaks.
     */
    override fun releaseCallback() {
        callback = null
    }

    /** Default implementation stops fetching when config is missing. */
    open fun onMissingConfig() {
        val reason = UANFailureReason.MISSING_CONFIG
        AdapterLogger.reportFailure(reason, reason.getDescription())
        status = RequestStatus.FAILURE_AND_STOP
    }

    /** Returns true if a configuration is currently cached. */
    fun hasSavedConfig(): Boolean {
        return LocalStorage.getInstance()
            .getBoolean(params.existencePrefKey, false)
    }

    /**
     * Checks if the current process is foreground and the loader is enabled, meaning the service can fetch new data.
     */
    fun canFetch(): Boolean {
        // Fetching is allowed only in the foreground process named by AppContext.processName.
        val canFetch = AdUtils.isProcessForeground(
            MibeFen.getContext(),
            AppContext.getProcessName()
        )

        if (!canFetch) return false

        if (!isEnabled()) return false

        // Fetches when nothing is saved, when a remote fetch is forced, or when shouldSkip is
        // false.
        return !hasSavedConfig() || AppContext.forceRemoteConfig || !shouldSkip()
    }

    /** Applies the stored configuration without throwing. */
    protected fun fetchSafely() {
        try {
            // A null argument asks the subclass to load from its stored copy; any failure there
            // becomes a missing-config stop.
            storeDecodedData(null)
        } catch (e: Exception) {
            onMissingConfig()
        }
    }

    /**
     * Uses the saved configuration when one exists, otherwise stops with MISSING_CONFIG.
     */
    protected fun fallback() = if (hasSavedConfig()) fetchSafely() else onMissingConfig()

    protected fun handleRawData(rawData: String) {
        // A null from decodeConfig is still passed on, leaving the subclass to handle it.
        storeDecodedData(decodeConfig(rawData))
        notifySuccess()
        notifyIfReady()
    }

    protected fun onResult(result: ResultCode, rawData: String?, data: Any?) {
        when (result) {
            // A success without a body is handled like a failure.
            ResultCode.SUCCESS -> if (rawData != null) handleRawData(rawData) else fallback()
            ResultCode.FAILURE -> fallback()
            ResultCode.FAILURE_AND_STOP -> onMissingConfig()
            else -> {}
        }
    }


     private fun notifyIfReady(){
        // Acts only after the config source has completed; the callback is released then even if
        // not all flags are set.
        if (getConfigSource().isCompleted) {
            val isAdapterReady = readBoolPref("ge_sdk_c_exist")
            val isEventCenterReady = readBoolPref("ge_bl_exist")
            val isAppStateReady = readBoolPref("ge_sdk_w_exist")

            // Success is reported only when all three stored-existence flags are true.
            if (isAdapterReady && isEventCenterReady && isAppStateReady) {
                callback?.let {
                    ConfigSynchronizer.notifyCallback(Dispatchers.Main, it, RequestStatus.SUCCESS, this)
                }
            }

            releaseCallback()
        }
    }




    /**
     * Allows external callers to enable or disable this loader at runtime.
     */
    open fun setAvailable(availability: Boolean) {
        enabled.set(availability)
    }

    /** The loader's refresh interval in ms (the synchronizer waits for the shortest); 0 leaves its default. */
    open fun getUpdateDelay(): Long = 0L

    override val interval: Long
        get() = getUpdateDelay()

    /** Marks the stored copy stale (drops its last update time), so the next load fetches it again. */
    fun setNeedsRefresh(needsRefresh: Boolean) {
        if (needsRefresh) LocalStorage.getInstance().removeKey(params.lastCachingTimePrefKey)
    }
}
