/*
 * Holds the per-ad state shared between a network adapter and its handlers: the event bridges, the
 * mediator's instance info, optional in-app bidding, and mutable view and ready fields. The loaded
 * ad is held only weakly, so adRef can turn null once the ad is collected, and setAdRef swaps in a
 * new reference. destroy releases the held references and cancels the coroutine scope taken from
 * ScopeProvider when the object was built.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.mibefen.sdk.engine.listeners.AHListener
import java.lang.ref.WeakReference

class AdNetworkParams(
    val eventsBridge: AdIncidentHandler?,
    val mediatorExtraData: AdInstanceInfo,
    loadedAd: Any?,
    val eventBus: EventBus,
    val publisherEventsBridge: AHListener? = null,
    val inAppBidding: InAppBidding? = null
) {
    /**
     * Weak, so this holder does not keep the ad alive; read it through adRef, which yields null
     * after collection or after destroy clears it.
     */
    private var adRefHolder: WeakReference<Any?> = WeakReference(loadedAd)
    var adUnitId: String = ""

    val adRef: Any?
        get() = adRefHolder.get()

    fun setAdRef(adView: Any) {
        adRefHolder = WeakReference(adView)
    }

    var container: ViewGroup? = null
    var ad: AdViewWrapper2<*>? = null
    var isActive: Boolean = false
    var ready: Boolean = false
    var extraData: Any? = null
    var renderer: ScarBiddingRedirectData? = null
    val scope = ScopeProvider.instance.scope

    fun hasInAppBidding(): Boolean {
        return inAppBidding != null
    }

    fun hasEventsBridgeAd(): Boolean {
        return eventsBridge?.callback != null
    }

    fun hasRenderer(): Boolean {
        return renderer != null
    }

    /**
     * Clears the instance info, the weak reference, the wrapper and the renderer's raw tag, then
     * hands this object's scope back to ScopeProvider for cancellation.
     */
    fun destroy() {
        mediatorExtraData.clear()
        adRefHolder.clear()
        ad = null
        renderer?.clearRawTag()
        renderer = null
        ScopeProvider.instance.cancelScope(scope)
    }

    companion object {
        /**
         * Builds a placeholder with a fresh incident handler, NONE-SDK banner info, no loaded ad
         * and an event bus on the shared scope.
         */
        fun create(): AdNetworkParams {
            return AdNetworkParams(
                eventsBridge = AdIncidentHandler(),
                mediatorExtraData = AdInstanceInfo(AdSdk.NONE, Any(), AdFormat.BANNER),
                loadedAd = null,
                eventBus = EventBus(ScopeProvider.instance.scope)
            )
        }
    }
}
