/*
 * Supplies the banner pieces for one set of params: the ad object, no loader, and an AdNetworkView
 * built over the same params.
 */
package p.haeg.adnetwork

import android.widget.FrameLayout
import com.mibefen.sdk.engine.AdSdk

class FyberBannerAdapter(val adNetworkParams: AdNetworkParams) : BaseAdapter() {

    override fun getParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createAdObject(): Any? {
        // When GAM is the mediator, the ad object is a FrameLayout searched for from adRef. Any
        // other mediator gets adRef itself.
        return when (getParams().mediatorExtraData.mediationSdk) {
            AdSdk.GAM -> {
                createFrameLayoutView()
            }
            else -> getParams().adRef
        }
    }

    override fun createLoader(): Nothing? {
        return null
    }

    override fun createAdapter(): AdNetworkView {
        return AdNetworkView(getParams())
    }

    fun createFrameLayoutView(): Any? {
        return ReflectionSearch.findInstanceOrNull(
            FrameLayout::class.java,
            getParams().adRef,
            6
        )
    }
}
