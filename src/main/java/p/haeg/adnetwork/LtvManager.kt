/*
 * Accumulates foreground seconds in LocalStorage: "ltltvd" holds the running total, "ltltv" the
 * last foreground or background timestamp and "stltv" the start of the tracking window. On
 * foreground, recordForegroundTime first checks whether the gap since "ltltv" exceeds the
 * configured threshold. If it does and ads are stored, it reports the totals with those ads and
 * restarts the window. accumulateForegroundTime later adds the seconds elapsed since the recorded
 * foreground time. Both return at once when LTV is disabled in the config, and they run their work
 * on the shared scope's IO dispatcher.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.features.ltv.LtvAd
import com.mibefen.sdk.engine.features.ltv.LtvMetaData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object LtvManager {

    /**
     * Kept only in memory, so while it is null (before any foreground is recorded)
     * accumulateForegroundTime adds nothing and only stores the timestamp.
     */
    private var lastForegroundTime: Long? = null
    /**
     * Starts as null, so checkForegroundThreshold reloads the stored total on the first foreground.
     */
    private var ltvDurationSeconds: Int? = null

    internal fun getLtvDurationSeconds(): Int? = ltvDurationSeconds

    internal fun getLastForegroundTime(): Long? = lastForegroundTime

    /**
     * Restarts the tracking window and zeroes the stored seconds and the in-memory total.
     */
    internal fun resetSessionTracking() {
        setLtvDurationSeconds(0)
        LocalStorage.getInstance().putLong("stltv", System.currentTimeMillis())
        LocalStorage.getInstance().putInt("ltltvd", 0)
    }

    /**
     * Example: foreground at 100_000 ms and now at 165_900 ms adds 65 seconds to the total. The
     * new total is persisted, and "ltltv" is set to now whether or not anything was added.
     */
    internal fun accumulateForegroundTime() {
        if (!AppConfig.blockListConfig.isLtvEnabled) return
        ScopeProvider.sharedScope.launch(Dispatchers.IO) {
            val currentTime = System.currentTimeMillis()
            val foregroundTime = getLastForegroundTime()
            if (foregroundTime != null) {
                val duration = ((currentTime - foregroundTime) / 1000).toInt() // calculates
                setLtvDurationSeconds(duration + (getLtvDurationSeconds() ?: 0)) // save in duration, setter
                LocalStorage.getInstance().putInt("ltltvd", getLtvDurationSeconds()!!) // save to local storage
            }
            LocalStorage.getInstance().putLong("ltltv", currentTime)
        }
    }

    internal fun recordForegroundTime() {
        if (!AppConfig.blockListConfig.isLtvEnabled) return


        // The threshold check runs before the timestamp is overwritten, because it compares
        // against the "ltltv" value written at the last background.
        ScopeProvider.sharedScope.launch(Dispatchers.IO) {

            checkForegroundThreshold()

            setLastForegroundTime(System.currentTimeMillis())// foreground time = current time millis, set in variable
            LocalStorage.getInstance().putLong("ltltv", lastForegroundTime!!) // save in local storage
        }
    }

    /**
     * Example: "ltltv" = 1_000_000, threshold = 1_800_000 and now = 3_000_000 gives a gap of
     * 2_000_000, which exceeds the threshold, so data is sent. A stored value of 0 never counts as
     * exceeded.
     */
    internal fun checkForegroundThreshold() {
        val lastAppForegroundTime = LocalStorage.getInstance().getLong("ltltv", 0L)

        val appForegroundThreshold = AppConfig.blockListConfig.ltvThresholdMillis
        if (isThresholdExceeded(lastAppForegroundTime, appForegroundThreshold)) {
            sendLtvData(appForegroundThreshold) //send data if condition
            return
        }
        // The stored total is loaded only while the in-memory total is null, so a total already
        // known or just reset to 0 is kept.
        if (ltvDurationSeconds == null) {
            ltvDurationSeconds = LocalStorage.getInstance().getInt("ltltvd", 0)
        }
    }

    internal fun resetIfNeeded() {
        if (AdSdkManager.instance.isGeBlacklistAbsent) {
            resetSessionTracking()
        }
    }

    private fun setLtvDurationSeconds(seconds: Int?) {
        ltvDurationSeconds = seconds
    }

    private fun setLastForegroundTime(time: Long?) {
        lastForegroundTime = time
    }

    private fun isThresholdExceeded(
        lastAppForegroundTime: Long,
        appForegroundThreshold: Long
    ) = lastAppForegroundTime > 0 && System.currentTimeMillis() - lastAppForegroundTime > appForegroundThreshold

    private fun sendLtvData(appForegroundThreshold: Long) {

        // The report uses the stored values rather than the in-memory total.
        val ltvData = LtvMetaData(LocalStorage.getInstance().getInt("ltltvd", 0), LocalStorage.getInstance().getLong(
            "stltv", 0L), LocalStorage.getInstance().getLong("ltltv", 0L), appForegroundThreshold)

        val ltvAds = LtvAdRepository.instance.getLtvAds()
        // With no stored ads the method returns before resetting, so the totals keep growing until
        // a report can be sent.
        if (ltvAds.isEmpty()) return

        EndPointRequests.sendRequest(
            LtvEventReporter<Any>(ltvData, ltvAds),
        ) { result, code, error ->
            onLtvResult(ltvAds, result, code, error)
        }
        // The reset happens as soon as the request is issued, without waiting for its result.
        resetSessionTracking()
    }

    /**
     * Deletes the reported ads whatever the result code or error.
     */
    private fun onLtvResult(
        ltvAds: List<LtvAd>,
        result: ResultCode,
        code: String?,
        error: Any?
    ) {
        ScopeProvider.sharedScope.launch(Dispatchers.IO) {
            LtvAdRepository.instance.deleteRange(ltvAds)
        }
    }

    /**
     * The dispatcher is a parameter so callers can choose where the update runs; the default is
     * IO.
     */
    internal fun sendLtvTimestamp(s: Long, dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        ScopeProvider.sharedScope.launch(dispatcher) {
            LtvAdRepository.instance.updateReturnTime(s)
        }
    }

}
