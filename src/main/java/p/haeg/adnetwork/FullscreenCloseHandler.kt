/*
 * Closes a fullscreen ad shown either as a dialog or as an activity whose class is in
 * classNameList. onAdClosed stores the closed value and picks a path: a showing dialog is hidden,
 * and a matching activity is passed to the listener and to AdUtils.finishActivity. An activity of
 * another class is reported through onActivityInfoExtracted. Each path publishes eventBeforeClose
 * first and acts only inside its callback, and then publishes eventAfterClose with the stored
 * value.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.app.Dialog
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class FullscreenCloseHandler<T>(
    private var eventBus: EventBus?,
    private val coroutineScope: CoroutineScope,
    private val classNameList: List<String>,
    private val eventBeforeClose: AdEventType2,
    private val eventAfterClose: AdEventType2,
    private var closeFullscreenAdActions: ActivityInfoListener?,
    private var getForegroundClosableObject: (() -> Any?)?
) {
    private var activityRef: WeakReference<Activity>? = null
    private var dialogRef: WeakReference<Dialog>? = null
    /**
     * Stored because eventAfterClose is published later, from a callback or coroutine.
     */
    private var closedValue: T? = null

    fun release() {
        closeFullscreenAdActions = null
        activityRef?.clear()
        dialogRef?.clear()
        getForegroundClosableObject = null
    }
    fun onForegroundActivity(activity: Activity) {}

    /**
     * Asks reflection for the current activity rather than reusing activityRef, so a stored
     * activity that did not match gets a second check; nothing happens when none is found.
     */
    fun checkForegroundActivity() {
        val resumedActivity = ReflectionUtils.getCurrentActivity()
        if (resumedActivity != null) {
            if (ForegroundActivityManager.isActivityInList(resumedActivity, classNameList)) {
                eventBus?.publishWithCallback(eventBeforeClose, resumedActivity) { handleActivityClosed(WeakReference(resumedActivity)) }
            } else {
                reportClassMismatch(resumedActivity.javaClass.name)
            }
        }
    }

    private fun reportClassMismatch(extractedActivityClassName: String){
        closeFullscreenAdActions?.onActivityInfoExtracted("Different Activity", extractedActivityClassName)
    }

    /**
     * A live dialog ends handling here even when it is no longer showing, and an empty class list
     * returns without resetting the listener.
     */
    fun onAdClosed(closedValue: T, weakDialog: WeakReference<Dialog>?) {
        dialogRef = weakDialog
        this.closedValue = closedValue
        weakDialog?.get()?.let {

            handleDialogClose(it)
            return
        }
        if (classNameList.isEmpty()) {
            return
        }
        // Keeps the stored activity while it is alive; otherwise it takes the current foreground
        // one.
        if (activityRef == null || activityRef?.get() == null) {
            activityRef = WeakReference(ForegroundActivityManager.getForegroundActivity())
        }

        val currentActivity = activityRef?.get()
        if (currentActivity != null) {
            if (ForegroundActivityManager.isActivityInList(currentActivity, classNameList)) {
                // Without an event bus nothing is published, so the actions are reset below
                eventBus?.let {
                    it.publishWithCallback(eventBeforeClose, currentActivity) { handleActivityClosed(WeakReference(currentActivity)) }
                    return
                }
            } else {
                onForegroundActivity(currentActivity)
                checkForegroundActivity()
                return
            }
        }

        // Reached when no activity is available, or when the activity matches but there is no
        // event bus.
        closeFullscreenAdActions?.onActivityReset()
    }

    private fun handleDialogClose(dialog: Dialog) {

        var dialogToClose: Dialog? = dialog
        // For an already hidden dialog, the foreground closable object is tried; if it is a
        // showing Dialog it replaces dialogRef, so hideDialog hides that one, otherwise nothing is
        // published.
        if(!dialog.isShowing){
            dialogToClose = getForegroundClosableObject?.invoke() as? Dialog
            if(dialogToClose?.isShowing == true) {
                dialogRef = WeakReference(dialogToClose)
            } else {
                dialogToClose = null
            }
        }
        dialogToClose?.let {
            eventBus?.publishWithCallback(eventBeforeClose, it) { hideDialog() }
        }
    }

    private fun hideDialog() {
        // Runs on the main thread; if the dialog is collected before the coroutine runs, neither
        // after-close event is published.
        coroutineScope.launch(Dispatchers.Main) {
            dialogRef?.get()?.let {
                it.hide()
                dialogRef?.clear()
                eventBus?.publish(eventAfterClose, closedValue)
                eventBus?.publish(AdEventType2.AFTER_AD_FORCE_CLOSED, it)
            }
        }
    }

    private fun handleActivityClosed(activity: WeakReference<Activity?>) {
        closeFullscreenAdActions?.onActivityAttached(activity)
        AdUtils.finishActivity(activity, RunnableTask {
            eventBus?.publish(eventAfterClose, closedValue)
        }, false)
    }
}
