/*
 * Supplies a fixed Prebid object as in-app bidding data. The stored object is returned for any ad
 * format and ad unit id, while the Amazon and Nimbus lookups always return null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

internal class PrebidInAppBidding(
        val prebidObject: Any?,
) : InAppBidding {
    override fun getPrebidObject(
            adFormat: AdFormat,
            mediationAdUnitId: String,
    ): Any? = prebidObject

    override fun getAmazonObject(
            adFormat: AdFormat,
            mediationAdUnitId: String,
    ): Nothing? = null

    override fun getNimbusObject(
            adFormat: AdFormat,
            mediationAdUnitId: String,
    ): Nothing? = null
}
