package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Records whether a fullscreen ad's integration completed bidding while its proxy activity was in
 * the foreground, storing the outcome per ad format.
 */
internal class FullscreenAdController(private val adFormat: AdFormat) {

    /**
     * Gates result storage so only bidding updates seen while the proxy activity is shown count;
     * reset when that activity stops.
     */
    private val hasActivityBeenDisplayed: AtomicBoolean = AtomicBoolean(false)

    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Emits a new (requested, responded) pair whenever either flag changes, once both flows have
     * emitted at least once.
     */
    private val biddingStateFlow = combine(
        BiddingRequested.flow(),
        BiddingResponded.flow()
    ) { isRequested, isResponded ->
        isRequested to isResponded
    }

    fun startTracking() {
        // Non-fullscreen formats never register listeners, so they never produce a time-limit
        // result.
        if (adFormat.isFullscreenFormat) {
            ActivityLifecycleTracker.addForegroundActivityChangedListener(::onForegroundActivityChanged)
            ActivityLifecycleTracker.addForegroundActivityStoppedListener(::onForegroundActivityStopped)
        }
    }

    fun stopTracking() {
        ActivityLifecycleTracker.removeForegroundActivityChangedListener(::onForegroundActivityChanged)
        ActivityLifecycleTracker.removeForegroundActivityStoppedListener(::onForegroundActivityStopped)
    }

    private fun onForegroundActivityChanged(activityReference: WeakReference<Activity>) {
        activityReference.get()?.let { activity ->
            if (activity::class.java.name == FullscreenProxyActivity::class.java.name) {
                hasActivityBeenDisplayed.set(true)
                // Each time the proxy activity comes to the foreground a new collector is launched
                // on this scope; earlier collectors are not cancelled here.
                scope.launch {
                    biddingStateFlow.runCollector(this@FullscreenAdController)
                }
            }
        }
    }

    private fun onForegroundActivityStopped(activityReference: WeakReference<Activity>) {
        activityReference.get()?.let { activity ->
            if (activity::class.java.name == FullscreenProxyActivity::class.java.name) {
                // Clearing both bidding flags makes the next display start from a fresh (false,
                // false) state.
                hasActivityBeenDisplayed.set(false)
                BiddingRequested.set(false)
                BiddingResponded.set(false)
            }
        }
    }

    private suspend fun Flow<Pair<Boolean, Boolean>>.runCollector(adController: FullscreenAdController) {
        this@runCollector.collect {
            // Updates arriving after the proxy activity stopped are dropped, so a late response
            // cannot overwrite the stored status.
            if (hasActivityBeenDisplayed.get()) {
                // Success needs both a request and a response; any other pair stores a failure,
                // and a later pair overwrites the earlier entry.
                if (it.first && it.second) {
                    DashboardData.store.put(
                        adController.adFormat,
                        IntegrationStatus.SUCCESS_TIME_LIMIT
                    )
                } else {
                    DashboardData.store.put(
                        adController.adFormat,
                        IntegrationStatus.FAILURE_TIME_LIMIT
                    )
                }
            }
        }
    }

}
