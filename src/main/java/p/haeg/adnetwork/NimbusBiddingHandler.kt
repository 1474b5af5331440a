/*
 * Decides whether to offer an in-app bidding adapter factory for a placement. A factory is offered
 * only when a stored bid response exists for the params, the adapter is supported for the format,
 * and the response's auction id equals an id parsed from the extractor's text. Only the banner
 * format yields a factory. The id is parsed with the auction id configs of the adapter object
 * registered for AdSdk.GAM, and any failure during matching counts as no match.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import p.haeg.adnetwork.NimbusBidHelper.getNimbusResponseForParams

internal class NimbusBiddingHandler(private val params: AdNetworkParams) : MetaDataExtractorProvider {

    private fun isNimbusDisabled(): Boolean =
        !AdSdkManager2.getDefaultInstance().isAdapterSupported(AdSdk.NIMBUS, params.mediatorExtraData.format)

    fun isAvailable() = getNimbusResponseForParams(params) != null

    override fun extractMetaData(metaDataExtractor: BaseAdInfo<*>?): AdBridgeProvider? {
        // isAvailable runs first, so no auction matching happens when no response exists for these
        // params.
        return if(isAvailable() && hasMatchingAuction(metaDataExtractor) && !isNimbusDisabled()) {
            when (params.mediatorExtraData.format) {
                AdFormat.BANNER -> InAppBiddingAdapterFactory()
                else -> null
            }
        } else {
            null
        }
    }

    /**
     * Any exception raised while looking up or parsing the id, including from substring or regex,
     * makes the result false.
     */
    private fun hasMatchingAuction(metaDataExtractor: BaseAdInfo<*>?) = try {
        val auctionId = getNimbusResponseForParams(params)?.bid?.auction_id
        if (!auctionId.isNullOrBlank()) {
            val auctionIdInFailoverResponse: String? = findAuctionId(metaDataExtractor)
            auctionIdInFailoverResponse.isNullOrBlank()
            auctionId == auctionIdInFailoverResponse
        } else {
            false
        }
    } catch (e: Exception) {
        e.ignore()
        false
    }

    private fun findAuctionId(metaDataExtractor: BaseAdInfo<*>?): String? {
        val gamAdapter = AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.GAM,
            params.mediatorExtraData.format
        ) as? AdNetworkBaseConfig
        // Uses getSdkVersion's text first. When that is blank, it falls back to getData, but only
        // if getData returns a String.
        val ids = metaDataExtractor?.getSdkVersion().takeIf {
            !it.isNullOrBlank()
        } ?: metaDataExtractor?.getData() as? String
        val idConfig = gamAdapter?.auctionIdConfigs

        if (ids.isNullOrBlank() || idConfig == null) {
            return null
        }

        // Configs are tried in order, and the first non-blank result wins. Example: with key id=
        // and ml 20, the 20 characters starting at the first id= are cut out, the regex's first
        // match is taken, and then the key, double quotes and outer spaces are removed.
        idConfig.forEach { config ->
            val key = config.key
            var result: String?
            extractId(
                key,
                ids,
                config.ml.toInt()
            )?.let {
                result = Regex(config.reg).findAll(it).toList().firstOrNull()?.value
                    ?.replace(key, "")
                    ?.replace("\"", "")
                    ?.trim()
                if (!result.isNullOrBlank()) {
                    return result
                }
            }
        }
        return null
    }

    private fun extractId(key: String, data: String, idLength: Int): String? {
        val idIndex = data.indexOf(key)
        // substring throws if fewer than idLength characters follow the key; hasMatchingAuction
        // catches that and returns false.
        return if (idIndex >= 0) data.substring(idIndex, idIndex + idLength) else null
    }

}
