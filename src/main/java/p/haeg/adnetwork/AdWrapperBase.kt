/*
 * Keeps weak references to an ad's activity and view, and when that activity is in the foreground
 * and passes ForegroundActivityManager's check against classNames, publishes a before-blocking
 * event whose callback passes the stored activity to AdUtils.finishActivity.
 * registerForegroundListener tries the stored activity and then the current foreground one. Only
 * when neither matches does it subscribe to foreground-activity changes, and each change is
 * retried until a match removes the subscription. After a blocking callback runs, shouldReattach
 * makes a later attachActivity register again. destroy unsubscribes, clears both references and
 * the view's hierarchy listener, and drops the event bus.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import java.lang.ref.WeakReference

abstract class AdWrapperBase(
    private val classNames: List<String>?,
    var eventBus: EventBus?
) : AdAdapter2 {

    private var activityRef: WeakReference<Activity>? = null
    private var adViewRef: WeakReference<Any>? = null
    /**
     * Set once a blocking callback has run; attachActivity re-registers the listener only while it
     * is true, and destroy resets it.
     */
    private var shouldReattach = false

    override fun getMediaType() = AdMediaType.UNKNOWN

    override fun getAdViewGroup(): ViewGroup? {
        return adViewRef?.get() as? ViewGroup
    }

    /**
     * Returns true only when the referenced activity is still alive and accepted for classNames.
     * In that case the change subscription is removed before the blocking event is published, so
     * later foreground changes no longer reach onForegroundActivityChanged.
     */
    private fun handleActivityRef(activityWeakRef: WeakReference<Activity>?): Boolean {
        activityWeakRef?.get()?.let { activity ->
            if(ForegroundActivityManager.isValidForegroundActivity(activity, classNames)) {
                unregisterForegroundListener()
                notifyBeforeBlocking(activity)
                return true
            }
        }
        return false
    }


    override fun registerForegroundListener() {
        // A cleared or never-set reference is filled from the foreground activity before the first
        // check.
        if (activityRef?.get() == null) {
            activityRef = WeakReference(ForegroundActivityManager.getForegroundActivity())
        }

        if (!handleActivityRef(activityRef)) {
            // When the reference was just filled above, this repeats the same check with the same
            // activity.
            activityRef = WeakReference(ForegroundActivityManager.getForegroundActivity())
            if (!handleActivityRef(activityRef)) {
                // Neither activity matched, so wait for foreground changes;
                // unregisterForegroundListener passes the same bound method reference to remove
                // it.
                AdSdkManager.scope.subscribe(
                    AdEventType2.APP_ON_FOREGROUND_ACTIVITY_CHANGED,
                    this::onForegroundActivityChanged
                )
            }
        }
    }

    open fun getAdDataType(): AdDataType {
        return AdDataType.UNKNOWN
    }

    open fun isAdParamValid(params: AdContextHolder): Boolean {
        return false
    }

    fun getActivity(): Activity? {
        return activityRef?.get()
    }

    fun getAdViewRef(): WeakReference<Any>? {
        return adViewRef
    }

    open fun getAdView(): Any? {
        return adViewRef?.get()
    }

    override fun isBlockingEnabled(): Boolean {
        return true
    }

    fun unregisterForegroundListener() {
        AdSdkManager.scope.unsubscribe(
            AdEventType2.APP_ON_FOREGROUND_ACTIVITY_CHANGED,
            this::onForegroundActivityChanged
        )
    }

    fun setAdView(adViewRef: WeakReference<Any>?) {
        this.adViewRef = adViewRef
    }

    fun notifyBeforeBlocking(activity: Activity) {
        eventBus?.publishWithCallback(
            AdEventType2.BEFORE_AD_BLOCKING_ON_DISPLAY,
            activity
        ) {
            // Runs only when the bus calls back, and uses whatever activityRef holds at that
            // moment, which need not be the activity sent with the event.
            AdUtils.finishActivity(
                activityRef,
                RunnableTask {
                    eventBus?.publish(AdEventType2.ON_AD_BLOCKING_ON_DISPLAY, true)
                }, true
            )
            shouldReattach = true
        }
    }

    override fun attachActivity(activity: Activity?) {
        // A null activity is ignored and the previous reference is kept.
        if (activity != null) {
            activityRef = WeakReference(activity)
            if (shouldReattach) {
                registerForegroundListener()
            }
        }
    }

    /**
     * The listener stays through changes to other activities; handleActivityRef removes it once a
     * matching one comes to the foreground.
     */
    private fun onForegroundActivityChanged(activityRef: WeakReference<Activity>?) {
        // Stored even when it does not match, so getActivity returns the latest foreground
        // activity.
        this.activityRef = activityRef
        handleActivityRef(activityRef)
    }

    open fun shouldRetain(): Boolean {
        return true
    }

    override fun setTag(tag: String?) {}

    override fun release() {}

    override fun getFilterData(): AdFilterData? {
        return null
    }

    override fun destroy() {
        unregisterForegroundListener()
        adViewRef?.let {
            (it.get() as? ViewGroup)?.setOnHierarchyChangeListener(null)
            it.clear()
        }
        activityRef?.clear()
        activityRef = null
        shouldReattach = false
        // With no bus, later notifyBeforeBlocking calls publish nothing and no blocking callback
        // runs.
        eventBus = null
    }
}
