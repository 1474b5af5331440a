/*
 * Looks up Nimbus in-app bidding responses and Nimbus ad views for mediated ads. A lookup flows
 * from params to mediator extra data to fetchNimbusResponse. That method asks the InAppBidding
 * object for a Nimbus object by format and ad unit ID, and keeps it only if it is a
 * NimbusResponse. Each step returns null when its input is missing.
 */
package p.haeg.adnetwork

import android.view.View
import com.adsbynimbus.request.NimbusResponse
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

internal object NimbusBidHelper {

    /**
     * Returns the object itself, giving Java callers a static accessor.
     */
    @JvmStatic
    val instance: NimbusBidHelper
        get() = this

    private val NIMBUS_VIEW_CLASS_NAMES =
        arrayOf("com.adsbynimbus.render.NimbusAdView")

    fun findNimbusView(adNetworkView: View?): View? {
        return ViewFinder.findViewByClassNameIn(adNetworkView, NIMBUS_VIEW_CLASS_NAMES)
    }

    fun getNimbusResponseForExtra(
        inAppBidding: InAppBidding?,
        mediatorExtraData: AdInstanceInfo?
    ):
            NimbusResponse? {
        mediatorExtraData?.let {
            val sdkAdFormat = it.adFormat
            // The ad unit ID is preferred, and placementId is used only when it is null.
            val adUnitId = it.adUnitId ?: it.placementId
            return fetchNimbusResponse(inAppBidding, sdkAdFormat, adUnitId)
        }
        return null
    }

    fun getNimbusResponseForParams(adNetworkParams: AdNetworkParams?) =
        adNetworkParams?.let {
            getNimbusResponseForExtra(adNetworkParams.inAppBidding, adNetworkParams.mediatorExtraData)
        }

    fun fetchNimbusResponse(inAppBidding: InAppBidding?, adFormat: AdFormat, mediationAdUnitId: String) =
        if (AdUtils.isClassLoadable("com.adsbynimbus.request.NimbusResponse")) {
            inAppBidding?.getNimbusObject(adFormat, mediationAdUnitId) as? NimbusResponse
        } else null


}
