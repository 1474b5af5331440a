package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import java.lang.ref.WeakReference

/**
 * A helper class that waits for the activity of a full-screen ad to come to the foreground.
 *
 * It tracks when an activity belonging to a specific ad class list is displayed and runs a callback
 * with that activity.
 *
 * This is used to detect when full-screen ad formats (like interstitial or rewarded ads)
 * are presented to the user.
 *
 * When the ad view is ready, it checks if the expected ad activity is already in the foreground. If so, the callback is fired
 * immediately. If foreground activity tracking is not running, the callback is fired with the current activity.
 * Otherwise, it waits until the target activity appears in the foreground, using
 * [ForegroundActivityManager] to track foreground changes.
 *
 * After success, the foreground listener is unregistered.
 *
 * ### Typical usage:
 * ```
 * foregroundActivityWaiter.setup(adFormat, activityClassNames, callback)
 * foregroundActivityWaiter.onAdViewReady(ad)
 * ```
 *
 * ### Method descriptions:
 * - `setup(...)`: Prepares the waiter with the target format, activity class names, and the action to run once the activity is displayed.
 * - `onAdViewReady(...)`: Called when the ad view is ready to be shown. Waits for the target activity to become visible.
 * - `onForegroundActivityChanged(...)`: Triggered when a new activity comes into foreground. Checks if it matches the target. If so it removes the listener and fires the callback.
 * - `reset()`: Clears all internal state and the foreground listener.
 */
class ForegroundActivityWaiter {

    var adFormat: AdFormat? = null
    var activityClassNames: List<String>? = emptyList()
    var onAdActivityDisplayed: ((Activity) -> Unit)? = null

    fun onAdViewReady(adView: Any?) {
        // Only full-screen formats are handled; for others the callback never fires.
        adFormat?.takeIf { it.isFullScreenFormat() } ?: return

        // A null list, or one where no class can be loaded, means the ad SDK's activities are
        // absent, so nothing fires.
        activityClassNames
            ?.takeIf { it.containsDisplayActivity() }
            ?.also {
                if (adView is Activity &&
                    ForegroundActivityManager.isActivityInList(
                        adView, activityClassNames
                    )
                ) {
                    onAdActivityDisplayed?.invoke(adView)
                } else {
                    // The ad view itself was not the ad activity, so the current foreground
                    // activity is checked next.
                    ForegroundActivityManager.getForegroundActivity().apply {
                        if (this != null && ForegroundActivityManager.isActivityInList(
                                this, activityClassNames
                            )
                        ) {
                            onAdActivityDisplayed?.invoke(this)
                        } else {
                            waitForForeground()
                        }
                    }
                }
            }
    }

    private fun waitForForeground() {
        if (!ForegroundActivityManager.isTrackingActivities()) {
            // Without tracking, no change events would arrive, so the callback fires at once with
            // the current activity, which may not be the ad's.
            onAdActivityDisplayed?.invoke(ReflectionUtils.getCurrentActivity())
        } else {
            AdSdkManager.instance.scope
                .subscribe(AdEventType2.APP_ON_FOREGROUND_ACTIVITY_CHANGED, ::onForegroundActivityChanged)
        }
    }

    /**
     * The subscription is dropped before invoking, so the callback fires at most once per wait
     * even if more matching activities appear.
     */
    private fun onForegroundActivityChanged(activityRef: WeakReference<Activity>?) {
        activityRef?.get()?.also {
            if (ForegroundActivityManager.isActivityInList(it, activityClassNames)) {
                registerForegroundListener()
                onAdActivityDisplayed?.invoke(it)
            }
        }
    }

    // Removes the foreground activity change subscription.
    private fun registerForegroundListener() {
        AdSdkManager.instance.scope.unsubscribe(
            AdEventType2.APP_ON_FOREGROUND_ACTIVITY_CHANGED, ::onForegroundActivityChanged
        )
    }

    fun reset() {
        // Unsubscribing first stops a pending wait from calling the callback after its fields are
        // cleared.
        registerForegroundListener()
        activityClassNames = null
        onAdActivityDisplayed = null
        adFormat = null
    }

    fun setup(
        adFormat: AdFormat,
        displayActivityClassNameList: List<String>?,
        onAdActivityDisplayed: ((Activity) -> Unit)?
    ) {
        this.adFormat = adFormat
        this.activityClassNames = displayActivityClassNameList
        this.onAdActivityDisplayed = onAdActivityDisplayed
    }

    @JvmName("listContainsDisplayActivity")
    private fun List<String>.containsDisplayActivity() =
        any { AdUtils.isClassLoadable(it) }

    fun containsDisplayActivity(activityClassNames: List<String>) = activityClassNames.containsDisplayActivity()
}
