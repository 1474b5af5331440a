/*
 * Controller for MyTarget banner views that puts its own MyTargetViewListener in front of the
 * publisher's. startAd records the publisher's listener while skipping the internal one, and
 * stopAd installs the internal listener on the view held by adObjectRef. On load, the internal
 * listener rebuilds the ad info, creates a network adapter in a coroutine on scope, hands the ad
 * to it, and forwards onLoad to the publisher on Main. Show and click events go to that adapter
 * first and then to the publisher.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.ads.MyTargetView
import com.my.target.common.models.IAdLoadingError
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyTargetAdapter2(
    private val mediationParams: MediationParams
) : AdUnitController<MyTargetView>(mediationParams) {

    private var originalListener: MyTargetView.MyTargetViewListener? = null
    private var internalListener = createListener()

    init {
        // Property initializers run before this init block, so internalListener already exists
        // when refresh runs.
        refresh()
    }

    override fun startAd() {
        // The identity check keeps the internal listener from being stored as the original, which
        // would make it forward to itself. If the view is gone or already holds the internal
        // listener, the earlier value is kept.
        originalListener = adObjectRef?.get()?.listener?.takeIf { it !== internalListener } ?: originalListener
    }

    override fun stopAd() {
        val ad = adObjectRef?.get() ?: return
        ad.listener = internalListener
    }

    // Wraps the publisher's listener so that a loaded ad is inspected before the publisher hears of it
    fun createListener(): MyTargetView.MyTargetViewListener {
        return object : MyTargetView.MyTargetViewListener {

            override fun onLoad(ad: MyTargetView) {
                try {
                    restart()
                    adObjectRef = WeakReference(ad)
                    val info = createAdInfo(ad, null, null)
                    info.setSdkVendor(com.mibefen.sdk.engine.AdSdk.MYTARGET)
                    // When scope is null, nothing is launched and the publisher's onLoad is not
                    // called on this path.
                    scope?.launch {
                        currentRequest = AdNetworkAdapterFactory.createAdapter(
                            createRequest(ad, info, "MyTargetMediationAdapter")
                        )
                        adNetworkHandler = currentRequest?.getAdapter()

                        adNetworkHandler?.onAdLoaded(ad)
                        // The publisher callback is moved to the main thread after the adapter has
                        // received the ad.
                        withContext(Dispatchers.Main) {
                            originalListener?.onLoad(ad)
                        }
                    }
                } catch (e: Exception) {
                    MibeFenLog.ignore(e)
                    originalListener?.onLoad(ad)
                }

            }

            override fun onShow(ad: MyTargetView) {

                // The hub is disposed before forwarding, and the adapter gets whatever view the
                // weak reference still holds, which may be null.
                listenerHub.markDisposed()
                adNetworkHandler?.apply {
                    setAdObject(adObjectRef?.get())
                }

                originalListener?.onShow(ad)
            }

            override fun onNoAd(error: IAdLoadingError, ad: MyTargetView) {
                originalListener?.onNoAd(error, ad)
            }

            override fun onClick(ad: MyTargetView) {
                adNetworkHandler?.apply {
                    onAdClicked()
                }

                originalListener?.onClick(ad)
            }
        }
    }

    override fun prepareAd() {

    }

    /**
     * The ad object is the internal listener, not the view.
     */
    override fun createAdObject(): Any {
        return internalListener
    }

    override fun createAdInfo(view: MyTargetView, creativeId: String?, excludedData: Any?): AdInstanceInfo {
        // The ad unit id is the view's simple class name, so all MyTargetView instances share one
        // id.
        adUnitId = view.javaClass.simpleName
        val info = AdInstanceInfo(com.mibefen.sdk.engine.AdSdk.MYTARGET, view, AdFormat.BANNER, adUnitId)
        return info
    }

}
