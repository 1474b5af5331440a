/*
 * Looks up the in-app bidding object for an ad. resolveAdapterObject unwraps AdNetworkParams and
 * passes its bidding engine and instance info to resolvePrebidObject, which returns null unless
 * both are present.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

internal object MediationObjectFactory {

    @JvmStatic
    val instance: MediationObjectFactory
        get() = this

    fun resolveAdapterObject(adNetworkParams: AdNetworkParams?): Any? = adNetworkParams?.let {
        resolvePrebidObject(it.inAppBidding, it.mediatorExtraData)
    }

    fun resolvePrebidObject(inAppBidding: InAppBidding?, mediatorExtraData: AdInstanceInfo?): Any? {
        return when {
            inAppBidding != null && mediatorExtraData != null -> {
                // The ad unit id is preferred, and placementId is used only when adUnitId is null.
                inAppBidding.getPrebidObject(mediatorExtraData.adFormat, mediatorExtraData.adUnitId ?: mediatorExtraData.placementId)
            }
            else -> null
        }
    }

}
