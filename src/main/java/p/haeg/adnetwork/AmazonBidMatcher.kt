/*
 * Decides whether an Amazon bid won the mediated slot and, for banners, supplies a renderer.
 * extractMetaData needs three checks in order: a bid exists in the params, the bid's
 * bid_identifier occurs in a substring cut from the ad's data, and the Amazon adapter is supported
 * for the format. The substring begins where the remote config key occurs and spans its ml
 * characters. It is cut from the SDK version string, or from the ad's string data when that is
 * blank.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class AmazonBidMatcher(private val adNetworkParams: AdNetworkParams) : MetaDataExtractorProvider {

    fun hasBidResponse(): Boolean {
        return AmazonBidResolver.fetchBidFromParams(adNetworkParams) != null
    }

    fun isAmazonDisabled():Boolean {
        return !AdSdkManager2.getDefaultInstance().isAdapterSupported(
            AdSdk.AMAZON,
            adNetworkParams.mediatorExtraData.format
        )
    }

    fun matchesBidIdentifier(metaDataExtractor: BaseAdInfo<*>?): Boolean {
        return try {
            val bid = AmazonBidResolver.fetchBidFromParams(adNetworkParams)
            val bidIdentifier =
                bid?.renderingBundle?.getString("bid_identifier").orEmpty()

            // A missing bundle or key gives an empty identifier, which is treated as no match
            // rather than matching any substring.
            if (bidIdentifier.isBlank()) return false

            val bidValue = getBidValue(metaDataExtractor)
            bidValue?.contains(bidIdentifier) == true
        } catch (ignore: Exception) {
            MibeFenLog.ignore(ignore)
            false
        }
    }

    override fun extractMetaData(metaDataExtractor: BaseAdInfo<*>?): AdBridgeProvider? {
        if (hasBidResponse() && matchesBidIdentifier(metaDataExtractor) && !isAmazonDisabled()) {
            // Only banners get a renderer, so other formats return null even when every check
            // passes.
            return when (adNetworkParams.mediatorExtraData.format) {
                AdFormat.BANNER -> AmazonBannerRenderer()
                else -> null
            }
        }
        return null
    }

    fun getBidValue(metaDataExtractor: BaseAdInfo<*>?): String? {
        val adapterObject = AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.AMAZON,
            adNetworkParams.mediatorExtraData.format
        ) as? AdConfigHolder

        val data = metaDataExtractor?.getSdkVersion().takeUnless { it.isNullOrBlank() }
            ?: metaDataExtractor?.getData() as? String

        // Both a non-blank source string and an AdConfigHolder adapter object are required; the
        // cast yields null for any other type.
        if (data.isNullOrBlank() || adapterObject == null) return null

        val dataConfig = adapterObject.dataConfig ?: return null

        return extractBidSubstring(dataConfig.key, data, dataConfig.ml.toInt())
    }

    fun extractBidSubstring(key: String, input: String, length: Int): String? {
        val index = input.indexOf(key)
        // Example: key "KEY", input "xxKEY123zz", length 6 gives index 2 and returns "KEY123".
        return if (index >= 0) input.substring(index, index + length) else null
    }
}
