/*
 * Enforces a publisher time limit on a displayed fullscreen ad and tracks whether the integration
 * reached the time-limit stage. Event-bus handlers registered in fillEventsData start a countdown
 * when the ad or its dialog shows. The countdown pauses when an expected ad activity stops and
 * resumes when one returns to the foreground, keeping the time already waited in
 * pausedDurationMillis. When it ends, it either reports a high-CPM incident or calls
 * performAction. The foreground and closed signals feed BiddingRequested and BiddingResponded,
 * which a second collector turns into a per-format status while FullscreenProxyActivity is
 * showing.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.app.Dialog
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

/**
 * classNameList holds the class names of the ad activities this controller watches; an empty list
 * makes create return null.
 */
abstract class FullscreenAdController(
    var eventBus: EventBus?,
    private val coroutineScope: CoroutineScope,
    mediation: AdSdk,
    adNetwork: AdSdk,
    adFormat: AdFormat,
    private val classNameList: List<String>,
    private var getForegroundClosableObject: (() -> Any?)?
) : AdActionTask() {

    /**
     * Countdown job, replaced on each start; pauses cancel it with AdCancellationException so its
     * completion handler skips finish().
     */
    private var checkJob: Job? = null
    /**
     * Held weakly so this controller does not keep the dialog reachable on its own.
     */
    private var dialogRef: WeakReference<Dialog>? = null
    private var timeoutTimer: FullscreenCloseHandler<Long>? = null
    private var forcedCloseMonitor: HighCpmMonitor? = null
    private var combineJob: Job? = null
    private var activityJob: Job? = null
    private var closeJob: Job? = null
    private val mediation: AdSdk
    /**
     * Time limit in seconds, converted with TimeUnit.SECONDS in awaitTimeout; zero or less
     * disables the countdown, and releaseResources resets it to 0.
     */
    @Volatile
    protected var publisherTimeout: Long = 0
    protected val adNetwork: AdSdk

    protected var timeProvider = AppConfig.instance.blockListConfig
    private val adFormat: AdFormat
    /**
     * Milliseconds already waited by cancelled countdowns, subtracted from the next wait and shown
     * as TotalDuration in the debug report.
     */
    private var pausedDurationMillis = AtomicLong(0)
    private val activityDisplayed = AtomicBoolean(false)

    /**
     * Neither flow replays, so a value emitted while combineJob is not collecting is lost, and
     * combine emits nothing until both flows have emitted once.
     */
    private val foregroundFlow = MutableSharedFlow<Boolean>(replay = 0)
    private val closedFlow = MutableSharedFlow<Boolean>(replay = 0)

    /**
     * Handed to the FullscreenCloseHandler. Attaching unsubscribes the foreground-activity
     * handlers and marks the activity as displayed. Both failure callbacks log
     * TL_ACTIVITY_NOT_FOUND with the same debug report.
     */
    private val activityFinderCallback = object : ActivityInfoListener {
        override fun onActivityAttached(activity: WeakReference<Activity?>) {
            registerLifecycleListeners()
            activityDisplayed.set(true)
        }

        override fun onActivityReset() {
            AnalyticsReporter.logEvent(
                ErrorReason.TL_ACTIVITY_NOT_FOUND,
                buildDebugInfo("Can not extract Ad Activity in time limit")
            )
        }

        override fun onActivityInfoExtracted(mainInfo: String, extractedActivityClassName: String) {
            AnalyticsReporter.logEvent(
                ErrorReason.TL_ACTIVITY_NOT_FOUND,
                buildDebugInfo("$mainInfo [$extractedActivityClassName]")
            )
        }

        // Builds a newline-separated report of the current state; when no foreground activity is
        // known, its class name prints as null.
        private fun buildDebugInfo(additionalInfo: String): String {
            return buildString {
                append(additionalInfo)
                append("\n")
                append("Foreground Activity: ")
                append(ForegroundActivityManager.instance.getForegroundActivity()?.javaClass?.name)
                append("\n")
                append("Expected Activities[${classNameList.joinToString(",")}]")
                append("\n")
                append("Mediation [${mediation}]")
                append("\n")
                append("AdNetwork [${adNetwork}]")
                append("\n")
                append("AdFormat [${adFormat}]")
                append("\n")
                append("PublisherTimeout [${publisherTimeout}]")
                append("\n")
                append("TotalDuration [${pausedDurationMillis.get()}]")
            }
        }

    }

    init {
        this.mediation = mediation
        this.adNetwork = adNetwork
        this.adFormat = adFormat
    }

    /**
     * Returns null, so no task exists, when the timer tracker refuses this format and network or
     * when there is no activity class to watch. Otherwise it runs the base create and builds the
     * high-CPM monitor that the countdown consults.
     */
    override fun create(onDoneCallback: () -> Unit): AdActionTask? {
        if (!AdSdkManager.instance.timerTracker
                .canLoad(adFormat, adNetwork) || classNameList.isEmpty()
        ) {
            return null
        }

        super.create(onDoneCallback)

        forcedCloseMonitor = HighCpmMonitor(eventBus, adFormat, mediation, adNetwork)
        return this
    }

    override fun fillEventsData() {
        // These five bindings are the only way display, dialog, close and block events reach this
        // controller.
        eventsData.add(EventBusParams(AdEventType2.ON_AD_DISPLAYED, ::onAdDisplay))
        eventsData.add(EventBusParams(AdEventType2.ON_AD_ACTIVITY_DISPLAYED, ::onAdDisplayActivity))
        eventsData.add(EventBusParams(AdEventType2.ON_AD_DIALOG_DISPLAYED, ::onAdDisplayDialog))
        eventsData.add(EventBusParams(AdEventType2.ON_AD_CLOSED, ::onAdClosed))
        eventsData.add(EventBusParams(AdEventType2.ON_AD_BLOCKED, ::onAdBlocked))
    }

    protected open fun onAdDisplayActivity(activity: Activity?) {
    }

    ///= Display Handling

    protected open fun onAdDisplay(adObject: Any?) {
        // Cancels any earlier collector so that a repeated display event does not forward each
        // pair twice.
        combineJob?.cancel()
        // Pairs the latest foreground and closed values; BiddingStateCollector copies them into
        // BiddingRequested and BiddingResponded.
        val combined = foregroundFlow.combine(closedFlow) { foreground, closed -> foreground to closed }

        combineJob = coroutineScope.launch {
            combined.collect { (activityA, activityB) ->
                BiddingStateCollector(this@FullscreenAdController).invoke(activityA, activityB)
            }
        }

        // While the ad shows, a stopped expected activity pauses the countdown and a changed one
        // restarts it; registerLifecycleListeners removes both subscriptions.
        AdSdkManager.instance.scope.subscribe(
            AdEventType2.APP_ON_FOREGROUND_ACTIVITY_STOPPED,
            ::onForegroundActivity
        )

        AdSdkManager.instance.scope.subscribe(
            AdEventType2.APP_ON_FOREGROUND_ACTIVITY_CHANGED,
            ::checkForegroundActivity
        )

        startCheckJob()
    }

    protected open fun onAdDisplayDialog(dialog: Dialog?) {
        // Keeps the dialog so that startTimeLimit can pass it to the close handler; a null dialog
        // leaves any earlier reference in place.
        dialog?.let { dialogRef = WeakReference(dialog) }
        startCheckJob()
    }

    private fun onForegroundActivity(weakRefActivity: WeakReference<Activity>?) {
        // Only an activity whose class is in classNameList counts. The countdown is cancelled with
        // AdCancellationException, which awaitTimeout records as paused time and the completion
        // handler ignores, and true is emitted on foregroundFlow.
        weakRefActivity?.get()?.let { activity ->
            activity.takeIf { ForegroundActivityManager.instance.isActivityInList(it, classNameList) }?.let {
                cancelCheckJob(AdCancellationException())
                activityJob?.cancel()
                activityJob = coroutineScope.launch {
                    foregroundFlow.emit(true)
                }
            }
        }
    }

    /**
     * A blocked ad tears everything down through stop().
     */
    open fun onAdBlocked(reasons: Array<AdBlockReason>?) {
        stop()
    }

    open fun onAdClosed(ad: Any?) {
        closeJob?.cancel()
        // The emit is launched because closedFlow has no buffer and emit suspends until a
        // collector receives it. stop() runs only after the emit returns, so combineJob is still
        // collecting when the value is sent.
        closeJob = coroutineScope.launch {
            closedFlow.emit(true)
            stop()
            finish()
        }
    }

    // Action
    override fun <T : Any?> prepareAction(data: Any?, onResult: ((T) -> Unit)?) {
        // Ignores data and onResult and only arms the close handler.
        startTimeLimit()
    }

    override fun releaseResources() {
        // Unsubscribes both foreground-activity handlers first, so that no pause or restart can
        // follow teardown.
        registerLifecycleListeners()
        publisherTimeout = 0
        getForegroundClosableObject = null

        dialogRef?.clear()

        // Cancelling without a cause lets the countdown's completion handler see a plain
        // cancellation, so it calls finish() as well.
        cancelCheckJob()
        eventBus = null

        activityJob?.cancel()
        activityJob = null

        closeJob?.cancel()
        closeJob = null

        combineJob?.cancel()
        combineJob = null

        timeoutTimer?.release()
        timeoutTimer = null

        forcedCloseMonitor?.release()
        forcedCloseMonitor = null

        finish()
    }

    override fun stop() {
        releaseResources()
    }

    ///= Timer
    open fun startTimeLimit() {
        // Created once and reused; later calls only pass the current timeout and dialog reference
        // again.
        if (timeoutTimer == null) {
            timeoutTimer = FullscreenCloseHandler(
                eventBus,
                coroutineScope,
                classNameList,
                AdEventType2.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT,
                AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                activityFinderCallback,
                getForegroundClosableObject
            )
        }
        timeoutTimer?.onAdClosed(publisherTimeout, dialogRef)
    }

    fun startCheckJob() {
        // No countdown runs while no time limit is set.
        if (publisherTimeout <= 0) return

        // AdCancellationException marks this as a restart, so the old job's completion handler
        // does not call finish().
        cancelCheckJob(AdCancellationException())

        checkJob = coroutineScope.launch {
            awaitTimeout()

            // Over the high-CPM limit, the incident is reported with the timeout and performAction
            // is skipped.
            if (isActive) {
                if (forcedCloseMonitor?.isOverHighCpmLimit() == true) {
                    forcedCloseMonitor?.reportHighCpmIncident(publisherTimeout)
                } else {
                    performAction()
                }
            }
        }.also { job ->
            job.invokeOnCompletion {
                // Normal completion, a failure or a plain cancellation all call finish(); only
                // AdCancellationException, used for pauses and restarts, does not.
                if (it !is AdCancellationException) {
                    finish()
                }
            }
        }
    }

    private suspend fun awaitTimeout() {
        val startTime = System.currentTimeMillis()

        try {
            // Example: a 5 s limit paused after 2000 ms leaves pausedDurationMillis at 2000, so
            // the resumed wait is 5000 - 2000 = 3000 ms. Once the paused time reaches the limit,
            // the value is zero or negative and delay returns at once.
            delay(TimeUnit.SECONDS.toMillis(publisherTimeout) - pausedDurationMillis.get())
        } catch (e: CancellationException) {
            // keep the time already waited so a restarted timer only waits for the rest
            pausedDurationMillis =
                AtomicLong(pausedDurationMillis.get() + (System.currentTimeMillis() - startTime))
            throw e
        }
    }

    /**
     * With no cause, the job's completion handler calls finish(); pass AdCancellationException to
     * pause or restart without finishing.
     */
    fun cancelCheckJob(cause: CancellationException? = null) {
        checkJob?.cancel(cause)
        checkJob = null
    }

    /**
     * Removes the stopped and changed subscriptions that onAdDisplay added.
     */
    fun registerLifecycleListeners() {
        registerStopListener()
        registerChangeListener()
    }

    private fun registerChangeListener() {
        AdSdkManager.instance.scope.unsubscribe(
            AdEventType2.APP_ON_FOREGROUND_ACTIVITY_CHANGED,
            ::checkForegroundActivity
        )
    }

    fun registerStopListener() {
        AdSdkManager.instance.scope.unsubscribe(
            AdEventType2.APP_ON_FOREGROUND_ACTIVITY_STOPPED,
            ::onForegroundActivity
        )
    }

    /**
     * Restarts the countdown when the new foreground activity is an expected ad activity;
     * startCheckJob does nothing without a timeout.
     */
    private fun checkForegroundActivity(weakRefActivity: WeakReference<Activity>?) {
        weakRefActivity?.get()?.let { activity ->
            activity.takeIf { ForegroundActivityManager.instance.isActivityInList(it, classNameList) }?.let {
                startCheckJob()
            }
        }
    }

    fun getMediation(): AdSdk = mediation
    fun getScope(): CoroutineScope = coroutineScope


    // Integration tracking: records whether a fullscreen ad's integration completed bidding while
    // its proxy activity was in the foreground, storing the outcome per ad format.

    private val hasActivityBeenDisplayed: AtomicBoolean = AtomicBoolean(false)

    /**
     * Separate Default-dispatcher scope for the tracking collector; releaseResources does not
     * cancel jobs on it.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    private var biddingCollectorJob: Job? = null

    /**
     * Emits once each flag flow has a value, and again whenever either one changes.
     */
    private val biddingStateFlow = combine(
        BiddingRequested.flow(),
        BiddingResponded.flow()
    ) { isRequested, isResponded ->
        isRequested to isResponded
    }

    fun startTracking() {
        // Only fullscreen formats subscribe, while stopTracking unsubscribes in every case.
        if (adFormat.isFullScreenFormat()) {
            AdSdkManager.instance.scope.subscribe(AdEventType2.APP_ON_FOREGROUND_ACTIVITY_CHANGED, ::onForegroundActivityChanged)
            AdSdkManager.instance.scope.subscribe(AdEventType2.APP_ON_FOREGROUND_ACTIVITY_STOPPED, ::onForegroundActivityStopped)
        }
    }

    fun stopTracking() {
        AdSdkManager.instance.scope.unsubscribe(AdEventType2.APP_ON_FOREGROUND_ACTIVITY_CHANGED, ::onForegroundActivityChanged)
        AdSdkManager.instance.scope.unsubscribe(AdEventType2.APP_ON_FOREGROUND_ACTIVITY_STOPPED, ::onForegroundActivityStopped)
    }

    private fun onForegroundActivityChanged(activityReference: WeakReference<Activity>) {
        activityReference.get()?.let { activity ->
            if (activity::class.java.name == FullscreenProxyActivity::class.java.name) {
                hasActivityBeenDisplayed.set(true)
                // Each time the proxy activity comes to the foreground a new collector is launched
                // on this scope; the earlier collector is cancelled first.
                biddingCollectorJob?.cancel()
                biddingCollectorJob = scope.launch {
                    biddingStateFlow.runCollector(this@FullscreenAdController)
                }
            }
        }
    }

    private fun onForegroundActivityStopped(activityReference: WeakReference<Activity>) {
        activityReference.get()?.let { activity ->
            if (activity::class.java.name == FullscreenProxyActivity::class.java.name) {
                // Leaving the proxy stops status writes and resets both flags, so the next display
                // starts from false.
                hasActivityBeenDisplayed.set(false)
                BiddingRequested.set(false)
                BiddingResponded.set(false)
            }
        }
    }

    private suspend fun Flow<Pair<Boolean, Boolean>>.runCollector(adController: FullscreenAdController) {
        this@runCollector.collect {
            // Example: requested true and responded false stores FAILURE_TIME_LIMIT; only both
            // true stores SUCCESS_TIME_LIMIT, keyed by this controller's format.
            if (hasActivityBeenDisplayed.get()) {
                if (it.first && it.second) {
                    DashboardData.timeLimitStates.put(
                        adController.adFormat,
                        IntegrationStatus.SUCCESS_TIME_LIMIT
                    )
                } else {
                    DashboardData.timeLimitStates.put(
                        adController.adFormat,
                        IntegrationStatus.FAILURE_TIME_LIMIT
                    )
                }
            }
        }
    }
}

/**
 * Hands the time-limit controller's (activity stopped, ad closed) pair on to the flags that the
 * dashboard's integration check combines.
 */
internal class BiddingStateCollector(private val controller: FullscreenAdController) {
    /**
     * The requested flag takes the first value of the pair and the responded flag the second.
     */
    operator fun invoke(requested: Boolean, responded: Boolean) {
        BiddingRequested.set(requested)
        BiddingResponded.set(responded)
    }
}
