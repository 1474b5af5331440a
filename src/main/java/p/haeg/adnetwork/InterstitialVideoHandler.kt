/*
 * Finds the Prebid video object behind an interstitial ad by reflection and publishes it on the
 * event bus as player-data-ready and then dialog-displayed. scheduleVideoFetch first searches the
 * foreground activity inside a coroutine. If that yields nothing, it falls back to handleView on
 * the main thread, which reads the video through a fixed chain of private fields and, failing
 * that, starts a longer cached search. The three Job fields hold the coroutines so cancelJobs can
 * stop them. Every path ends in notifyDialogReady, which ignores a null result.
 */
package p.haeg.adnetwork

import android.os.Looper
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.prebid.mobile.api.rendering.InterstitialView
import org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

/**
 * Looks up the Prebid [InterstitialVideo] of an interstitial ad and reports it
 * on the event bus once it is found.
 *
 * All coroutines are launched in [adNetworkParams.scope] and can be cancelled
 * with [cancelJobs].
 */
internal class InterstitialVideoHandler(
    private val adNetworkParams: AdNetworkParams,
    private val config: InterstitialAdSettings?,
) {
    // ---------------------------------------------------------------------------
    // Jobs
    // ---------------------------------------------------------------------------

    private var fetchJob: Job? = null
    /**
     * Set by runOnMainThread only when the call arrives off the main thread; a main-thread call
     * runs handleView directly and leaves this null.
     */
    private var displayJob: Job? = null
    /**
     * Set by awaitVideo; each new call replaces the reference, so cancelJobs reaches only the
     * latest one.
     */
    private var dialogJob: Job? = null

    /**
     * A Duration of one second that caps the activity-based search in scheduleVideoFetch.
     */
    private val POLL_DELAY_MS = 1.toDuration(DurationUnit.SECONDS)
    /**
     * Caps the cached search in awaitVideo at 40 seconds, after which the result is null and
     * nothing is published.
     */
    private val TIMEOUT_MS = 40.toDuration(DurationUnit.SECONDS)

    // ---------------------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------------------

    /**
     * Starts the background video fetch coroutine.
     * Searches the foreground activity for the video for up to one second
     * and falls back to [runOnMainThread] if it is not found in that time.
     */
    fun scheduleVideoFetch(adView: Any?) {
        // When the Prebid video class cannot be loaded, nothing is launched and no fallback runs,
        // so no events are published.
        if (AdUtils.isClassLoadable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            fetchJob = adNetworkParams.scope.launch {
                // withTimeoutOrNull gives null both on timeout and when the search finds nothing,
                // and both cases take the fallback below.
                val videoDialog = withTimeoutOrNull(POLL_DELAY_MS) {

                    val activity = ForegroundActivityManager.getCurrentOrLastActivity()
                        ?: ReflectionUtils.getCurrentActivity()

                    // Search depth comes from the config's setting, falling back to 3 when the
                    // config or its setting is null.
                    val depthFromRuntimeTag = config?.getAcDialog()?.md
                        ?: 3

                    ReflectionSearch.findInstanceOrNull(
                        InterstitialVideo::class.java,
                        activity,
                        depthFromRuntimeTag,
                    )
                }

                if (videoDialog != null) {
                    // Passing the coroutine's isActive lets a cancelJobs call that lands after the
                    // search suppress publishing.
                    notifyDialogReady(videoDialog) { isActive }
                } else {
                    // Fallback to main thread approach
                    runOnMainThread(adView)
                }
            }
        }
    }

    /**
     * Cancels all running coroutines (fetch, display, dialog).
     */
    fun cancelJobs() {
        // Each job is cancelled and then cleared; a handleView already running synchronously on
        // the main thread is not affected.
        fetchJob?.cancel()
        fetchJob = null

        displayJob?.cancel()
        displayJob = null

        dialogJob?.cancel()
        dialogJob = null
    }

    // ---------------------------------------------------------------------------
    // Internal helpers
    // ---------------------------------------------------------------------------

    private fun findVideo(adObject: Any?): InterstitialVideo? = runSafely {
        // Both Prebid classes must be loadable before they are used as field types below;
        // otherwise the lookup yields null.
        if (!AdUtils.isClassLoadable("org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface") ||
            !AdUtils.isClassLoadable("org.prebid.mobile.api.rendering.InterstitialView")
        ) return@runSafely null
        adObject ?: return@runSafely null

        // Walks adObject.interstitialController, then bidInterstitialView, then interstitialVideo;
        // a missing link at any step ends with null.
        val pmici = ReflectionUtils.getFieldValue(
            adObject,
            "interstitialController",
            PrebidMobileInterstitialControllerInterface::class.java,
        ) ?: return@runSafely null
        val interstitialView = ReflectionUtils.getFieldValue(
            pmici,
            "bidInterstitialView",
            InterstitialView::class.java,
        ) ?: return@runSafely null
        ReflectionUtils.getFieldValue(interstitialView, "interstitialVideo", InterstitialVideo::class.java)
    }

    /**
     * Tries the direct field lookup first and launches the 40-second search only when that lookup
     * yields null.
     */
    private fun handleView(adObject: Any?) {
        // Try to find as InterstitialVideo
        findVideo(adObject)?.let { video ->
            notifyDialogReady(video)
            return // Explicitly return to exit the function early
        }

        // If not found, wait for the video asynchronously
        awaitVideo(adObject) { video ->
            notifyDialogReady(video)
        }
    }

    private fun runOnMainThread(adView: Any?) {
        // Already on the main thread, the view is handled at once, with no job recorded for
        // cancellation.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handleView(adView)
        } else {
            displayJob = adNetworkParams.scope.launch(Dispatchers.Main) {
                // Stops here if the job was cancelled while waiting to be dispatched to the main
                // thread.
                ensureActive()
                handleView(adView)
            }
        }
    }

    private fun awaitVideo(adObject: Any?, onDone: (Any?) -> Unit) {
        dialogJob = adNetworkParams.scope.launch(Dispatchers.Main) {
            val videoDialog =
                withTimeoutOrNull(TIMEOUT_MS) {
                    ensureActive()

                    // Unlike scheduleVideoFetch, no default depth is applied here, so null is
                    // passed when the config or its setting is absent.
                    val depth = config?.getAdDialog()?.md
                    // Cached search keyed by the Prebid VAST dialog type, rooted at the ad object
                    // rather than the activity.
                    ReflectionSearch.findInstanceCached(
                        AdObjectType.PREBID_INTERSTITIAL_VAST_DIALOG,
                        InterstitialVideo::class.java,
                        adObject,
                        depth,
                    )
                }

            // Rechecks cancellation after the search so a cancelled job does not publish; a
            // timed-out search still reaches onDone with null.
            ensureActive()
            onDone(videoDialog)
        }
    }

    private fun notifyDialogReady(
        videoDialog: Any?,
        isCoroutineActive: () -> Boolean = { true },
    ) {

        // The default check is always true, so the main-thread callers publish whenever a video
        // was found.
        if (isCoroutineActive() && videoDialog != null) {
            // Player-data-ready is published before dialog-displayed, and both carry the same
            // video object.
            adNetworkParams.eventBus.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, videoDialog)
            adNetworkParams.eventBus.publish(AdEventType2.ON_AD_DIALOG_DISPLAYED, videoDialog)
        }
    }
}
