/*
 * Subscribes to the forced-close event at construction and closes the given dialog by calling the
 * private handleCloseClick of Prebid's AdBaseDialog through reflection, on the main thread. A null
 * dialog is ignored, and removeListeners drops the subscription.
 */
package p.haeg.adnetwork

import android.app.Dialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.prebid.mobile.rendering.interstitial.AdBaseDialog

class DialogCloseHandler(private val adNetworkParams: AdNetworkParams) {

    init {
        adNetworkParams.eventBus.subscribe(AdEventType2.AFTER_AD_FORCE_CLOSED, ::afterAdForceClosed)
    }

    private fun afterAdForceClosed(dialog: Dialog?) {
        dialog ?: return
        try {
            val handleCloseMethod = AdBaseDialog::class.java.getDeclaredMethod("handleCloseClick")
            handleCloseMethod.isAccessible = true
            // Only the method lookup is inside the try. An exception from invoke is raised in the
            // launched coroutine, which runs on the main dispatcher where dialog UI work belongs.
            adNetworkParams.scope.launch(Dispatchers.Main) {
                handleCloseMethod.invoke(dialog)
            }
        } catch (e: Exception) {
            // Closing by reflection is best effort
        }
    }

    fun removeListeners() {
        adNetworkParams.eventBus.unsubscribe(AdEventType2.AFTER_AD_FORCE_CLOSED, ::afterAdForceClosed)
    }
}
