/*
 * Once startTracking registers it with the Application, the activity callbacks drive all of its
 * state. A count of started activities decides foreground versus background, and the most recently
 * resumed activity is kept weakly as both the foreground and the last activity. Each change is
 * published on AdSdkManager.scope, and foreground time goes through LtvManager. State is written
 * only from these callbacks, which Android delivers on the main thread; only the tracking flag is
 * volatile.
 */
package com.mibefen.sdk.engine.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.mibefen.sdk.engine.MibeFen
import p.haeg.adnetwork.AdEventType2
import p.haeg.adnetwork.AdSdkManager
import p.haeg.adnetwork.LtvManager
import java.lang.ref.WeakReference

/**
 * Follows the app's activities once the engine is initialized: which one is in the foreground (ad
 * activities among them) and when the app comes back to the foreground. It tells the engine's
 * event bus of each change, and LTV of each time the app comes to and leaves the foreground.
 */
object ForegroundActivityManager : Application.ActivityLifecycleCallbacks {

    @JvmStatic
    val instance: ForegroundActivityManager
        get() = this

    @Volatile
    private var tracking = false
    private var foregroundActivity: WeakReference<Activity>? = null
    private var lastActivity: WeakReference<Activity>? = null
    private var startedCount = 0
    private var wasInBackground = false

    @JvmStatic
    val isForeground: Boolean
        get() = startedCount > 0

    @JvmStatic
    fun startTracking() {
        // Registering twice would make every callback run twice and double-count startedCount.
        if (tracking) return
        // Only an Application can register activity callbacks; if the context is not one, tracking
        // stays off and a later call can try again.
        val application = MibeFen.getContext() as? Application ?: return
        application.registerActivityLifecycleCallbacks(this)
        tracking = true
    }

    @JvmStatic
    fun isTrackingActivities(): Boolean = tracking

    @JvmStatic
    fun getForegroundActivity(): Activity? = foregroundActivity?.get()

    @JvmStatic
    fun getCurrentOrLastActivity(): Activity? = foregroundActivity?.get() ?: lastActivity?.get()

    /** Whether the activity's class is one of the named classes (an ad network's ad activities). */
    @JvmStatic
    fun isActivityInList(activity: Activity?, classNames: List<String>?): Boolean =
        activity != null && classNames != null && classNames.contains(activity.javaClass.name)

    @JvmStatic
    fun isValidForegroundActivity(activity: Activity?, classNames: List<String>?): Boolean =
        activity != null && !activity.isFinishing && isActivityInList(activity, classNames)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        if (startedCount == 1) LtvManager.recordForegroundTime()
        // wasInBackground is set only when the count falls to zero, so the first start after
        // tracking begins publishes nothing. For example, 0→1 at launch gives no event, while a
        // later 1→0→1 publishes APP_ON_FOREGROUND.
        if (startedCount == 1 && wasInBackground) {
            wasInBackground = false
            AdSdkManager.scope.publish(AdEventType2.APP_ON_FOREGROUND, true)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        foregroundActivity = WeakReference(activity)
        lastActivity = WeakReference(activity)
        // Publishes on every resume, even of the same activity, wrapped weakly so listeners do not
        // keep the activity alive.
        AdSdkManager.scope.publish(AdEventType2.APP_ON_FOREGROUND_ACTIVITY_CHANGED, WeakReference(activity))
    }

    override fun onActivityPaused(activity: Activity) {
        // Clears only when the paused activity is the recorded one, so a late pause of an older
        // activity cannot wipe out a newer resumed one.
        if (foregroundActivity?.get() === activity) {
            foregroundActivity = null
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Clamped at zero, so a stop with no counted start, such as an activity started before
        // tracking began, cannot make the count negative.
        startedCount = maxOf(0, startedCount - 1)
        AdSdkManager.scope.publish(AdEventType2.APP_ON_FOREGROUND_ACTIVITY_STOPPED, WeakReference(activity))
        // The accumulateForegroundTime call pairs with the recordForegroundTime call made when the
        // count left zero.
        if (startedCount == 0) {
            wasInBackground = true
            LtvManager.accumulateForegroundTime()
            AdSdkManager.scope.publish(AdEventType2.APP_ON_BACKGROUND, null)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
