/*
 * Looks up the Amazon DTBAdResponse bid for a mediated ad. The params overload unpacks
 * inAppBidding and mediatorExtraData, the extra-data overload supplies format and placementId, and
 * fetchBidResponse asks InAppBidding for the object. A null at any step is returned as null.
 */
package p.haeg.adnetwork

import com.amazon.device.ads.DTBAdResponse
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

object AmazonBidResolver {
    fun fetchBidFromParams(adNetworkParams: AdNetworkParams?): DTBAdResponse? {
        adNetworkParams ?: return null
        return fetchBidFromExtra(
            adNetworkParams.inAppBidding,
            adNetworkParams.mediatorExtraData
        )
    }

    fun fetchBidFromExtra(inAppBidding: InAppBidding?, mediatorExtraData: AdInstanceInfo?): DTBAdResponse? {
        return mediatorExtraData?.let {
            fetchBidResponse(inAppBidding, it.format, it.placementId)
        }
    }

    fun fetchBidResponse(inAppBidding: InAppBidding?, adFormat: AdFormat, mediationAdUnitId: String): DTBAdResponse? {
        // The class check comes first so the lookup is skipped when DTBAdResponse cannot be found;
        // a result of any other type is also turned into null below.
        val amazonObject: Any? = if (AdUtils.classExists("com.amazon.device.ads.DTBAdResponse")) {
            inAppBidding?.getAmazonObject(adFormat, mediationAdUnitId)
        }
        else{
            null
        }
        return if (amazonObject is DTBAdResponse) {
            amazonObject
        } else {
            null
        }
    }
}
