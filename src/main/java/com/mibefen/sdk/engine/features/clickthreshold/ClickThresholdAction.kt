/*
 * Watches a fullscreen ad's click, display, dialog, block and close events and, once enough clicks
 * arrive after enough display time, launches the task's action on the given coroutine scope.
 * create refuses to build the task unless the format is fullscreen, activity class names are given
 * and the click threshold manager supplies a threshold item. Display or dialog events start the
 * display timer, and each click is counted and checked against the larger of the item's and the
 * global limits. prepareAction hands the item and dialog to a single FullscreenCloseHandler.
 * Blocking or closing the ad stops the task and releases that handler.
 */
package com.mibefen.sdk.engine.features.clickthreshold

import android.app.Activity
import android.app.Dialog

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import p.haeg.adnetwork.AdActionTask
import p.haeg.adnetwork.AdEventType2
import p.haeg.adnetwork.ActivityInfoListener
import p.haeg.adnetwork.AdSdkManager
import p.haeg.adnetwork.AnalyticsReporter
import p.haeg.adnetwork.ErrorReason
import p.haeg.adnetwork.EventBus
import p.haeg.adnetwork.EventBusParams
import p.haeg.adnetwork.FullscreenCloseHandler

internal class ClickThresholdAction(
    private var eventBus: EventBus?,
    private val coroutineScope: CoroutineScope,
    private val mediation: AdSdk,
    private val adNetwork: AdSdk,
    private val adFormat: AdFormat,
    private val classNameList: List<String>,
    private var getForegroundClosableObject: (() -> Any?)?,
) : AdActionTask() {

    /**
     * Callback given to the close handler: an attached activity finishes this task, while a reset
     * or extracted activity info logs a CT_ACTIVITY_NOT_FOUND error with a state dump.
     */
    private val activityCallback: ActivityInfoListener = object : ActivityInfoListener {
        override fun onActivityAttached(activity: WeakReference<Activity?>) {
            this@ClickThresholdAction.finish()
        }

        override fun onActivityReset() {
            AnalyticsReporter.logEvent(
                ErrorReason.CT_ACTIVITY_NOT_FOUND,
                describeState("Can not extract Ad Activity in ClickThreshold")
            )
        }

        override fun onActivityInfoExtracted(
            mainInfo: String,
            extractedActivityClassName: String
        ) {
            AnalyticsReporter.logEvent(
                ErrorReason.CT_ACTIVITY_NOT_FOUND,
                describeState("$mainInfo [$extractedActivityClassName]")
            )
        }

        // Builds a multi-line diagnostic from the message, the current foreground activity class,
        // the expected class names, mediation, network, format and the click count so far.
        private fun describeState(additionalInfo: String): String {
            return buildString {
                append("$additionalInfo\n")
                val foregroundActivity =
                    ForegroundActivityManager.instance.getForegroundActivity()
                append("Foreground Activity: ${foregroundActivity?.javaClass?.name}\n")
                append("Expected Activities[${classNameList.joinToString(",")}]\n")

                append("Mediation [${mediation}]\n")
                append("AdNetwork [${adNetwork}]\n")
                append("AdFormat [${adFormat}]\n")
                append("Number Of Clicks [${clickCount.get()}]\n")
            }
        }
    }

    /**
     * Stays null until ON_AD_DISPLAYED or a non-null dialog event arrives; clicks before then are
     * counted but cannot trigger the action.
     */
    private var displayStartMillis: AtomicLong? = null
    private var closeJob: Job? = null
    /**
     * Held weakly, so this task does not keep the dialog from being garbage collected.
     */
    private var dialogRef: WeakReference<Dialog>? = null
    /**
     * Set only in create; it stays null when create returns null.
     */
    private var thresholdItem: ClickThresholdData.ClickThresholdItem? = null
    private val clickCount = AtomicInteger(0)
    private var thresholdTracker: FullscreenCloseHandler<ClickThresholdData.ClickThresholdItem>? =
        null

    /**
     * Returns null, so no task runs, when the format is not fullscreen, no class names are given,
     * the manager cannot load for this format and network, or it has no item for them.
     */
    override fun create(onDoneCallback: () -> Unit): AdActionTask? {
        if (!adFormat.isFullScreenFormat() || classNameList.isEmpty()) {
            return null
        }

        val clickThresholdManager = AdSdkManager.instance.clickThresholdManager

        if (!clickThresholdManager.canLoad(adFormat, adNetwork)) {
            return null
        }

        thresholdItem = clickThresholdManager.getAdapter(
            adFormat, adNetwork
        )
        if (thresholdItem == null) {
            return null
        }

        return super.create(onDoneCallback)
    }

    override fun fillEventsData() {
        eventsData.apply {
            add(EventBusParams<Any?>(AdEventType2.ON_AD_CLICKED) { onAdClicked(it) })
            add(EventBusParams<Any?>(AdEventType2.ON_AD_BLOCKED) { onAdBlocked(it as Array<AdBlockReason>?) })
            add(EventBusParams<Any?>(AdEventType2.ON_AD_CLOSED) { onAdClosed(it) })
            add(EventBusParams<Any?>(AdEventType2.ON_AD_DISPLAYED) { onAdDisplayed(it) })
            add(EventBusParams<Any?>(AdEventType2.ON_AD_DIALOG_DISPLAYED) { onAdDisplayDialog(it as Dialog?) })

        }
    }

    private fun onAdBlocked(reasons: Array<AdBlockReason>?) {
        stop()
    }

    /**
     * Synchronized so concurrent clicks update the count and the threshold checks one at a time.
     */
    @Synchronized
    private fun onAdClicked(ad: Any?) {
        if (finished.get()) {
            return
        }
        // The count rises before the other checks, so clicks rejected for too little display time
        // still count toward the required clicks.
        val currentClickCount = clickCount.incrementAndGet()

        val threshold = thresholdItem ?: return

        val displayTimestamp = displayStartMillis?.get() ?: return

        // Elapsed time is truncated to whole seconds, so 2,900 ms gives 2.
        val displayTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(
            System.currentTimeMillis() - displayTimestamp
        )
        val clickThresholdManager = AdSdkManager.instance.clickThresholdManager

        val clickThresholdSettingInfo = clickThresholdManager.getClickThresholdSettings(
            adFormat
        )

        // When isLoaded reports true for this format, the global minimums are treated as 0 and
        // only the item's own limits apply.
        val bypassed = clickThresholdManager.isLoaded(adFormat)

        val globalMinDisplayTime =
            if (!bypassed) {
                clickThresholdSettingInfo?.minDisplayTime ?: 0
            } else {
                0// bypassed - skipping global min display time
            }

        // For example, an item minimum of 3 s and a global minimum of 5 s give 5, so a click at 4
        // s returns without acting.
        val effectiveMinDisplayTime = maxOf(
            threshold.minDisplayTime,
            globalMinDisplayTime
        )

        if (displayTimeSeconds < effectiveMinDisplayTime) {
            return
        }

        val globalMinClicks =
            if (!bypassed) {
                clickThresholdSettingInfo?.minClicks
                    ?: 0
            } else {
                0 // bypassed - skipping global min clicks count
            }

        // For example, an item requiring 4 clicks and a global minimum of 2 give 4, so the third
        // click returns and the fourth proceeds.
        val effectiveRequiredClicks = maxOf(
            threshold.numberOfUserClicks,
            globalMinClicks
        )

        if (currentClickCount < effectiveRequiredClicks) {
            return
        }

        // Records the click count that crossed the threshold on the item.
        thresholdItem?.actualNumberOfClicks = currentClickCount
        // The job finishes the task on completion, whether it ends normally or is cancelled.
        closeJob = coroutineScope.launch {
            if (isActive) {
                performAction()
            }
        }.apply {
            invokeOnCompletion {
                finish()
            }
        }
    }

    private fun onAdClosed(ad: Any?) {
        stop()
    }

    private fun onAdDisplayed(ad: Any?) {
        // Each display event restarts the display timer.
        displayStartMillis = AtomicLong(System.currentTimeMillis())
    }

    /**
     * Ignores data and onResult and only starts threshold tracking.
     */
    override fun <T> prepareAction(data: Any?, onResult: ((T) -> Unit)?) {
        trackThreshold()
    }

    /**
     * Cancels any pending action job, drops the closable-object supplier and releases the close
     * handler before finishing; stop, block and close all route here.
     */
    override fun releaseResources() {
        closeJob?.cancel()
        closeJob = null
        getForegroundClosableObject = null
        thresholdTracker?.release()
        thresholdTracker = null
        finish()
    }

    override fun stop() {
        releaseResources()
    }

    private fun onAdDisplayDialog(dialog: Dialog?) {
        // A null dialog is ignored and leaves the earlier reference and timer unchanged.
        if (dialog != null) {
            dialogRef = WeakReference(dialog)
            displayStartMillis = AtomicLong(System.currentTimeMillis())
        }
    }

    private fun trackThreshold() {
        // The handler is created once and reused on later calls.
        if (thresholdTracker == null) {
            thresholdTracker = FullscreenCloseHandler(
                eventBus = eventBus,
                coroutineScope = coroutineScope,
                classNameList = classNameList,
                eventBeforeClose = AdEventType2.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD,
                eventAfterClose = AdEventType2.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                closeFullscreenAdActions = activityCallback,
                getForegroundClosableObject = getForegroundClosableObject
            )
        }
        // The dialog reference may still be null if no dialog event arrived.
        thresholdItem?.let { trackedItem ->
            thresholdTracker?.onAdClosed(trackedItem, dialogRef)
        }
    }
}
