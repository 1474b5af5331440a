/*
 * Forwards created, started, resumed, stopped and destroyed events to SessionManager one for one,
 * passing only the activity. Pause and save-instance-state events are dropped, so the manager
 * never sees a pause or a Bundle. The object must be registered with the Application to receive
 * anything.
 */
package app.analytics.session

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 将 Activity 生命周期转交给 SessionManager
 */
internal class SessionLifecycleCallbacks(private val manager: SessionManager) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = manager.onActivityCreated(activity)
    override fun onActivityStarted(activity: Activity) = manager.onActivityStarted(activity)
    override fun onActivityResumed(activity: Activity) = manager.onActivityResumed(activity)
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) = manager.onActivityStopped(activity)
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) = manager.onActivityDestroyed(activity)
}
