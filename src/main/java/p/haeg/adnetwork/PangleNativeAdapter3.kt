/*
 * Turns a loaded Pangle native ad into tracked state. It classifies the ad as video or not, sets a
 * JSON mapper, and loads the ad with instance info keyed by its tag id. It then stores a
 * PangleAdWrapper, whose SDK buildMetadata later reads.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import org.json.JSONObject

class PangleNativeAdapter3(mediationParams: MediationParams) :
    AbstractAdLoader<PAGNativeAd>(mediationParams) {

    override fun handleAdLoaded(nativeAd: PAGNativeAd) {
        // The video media type maps to NATIVE_VAST; every other media type maps to NATIVE_AD.
        val adDataType = if (nativeAd.nativeAdData.mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeVideo) {
            AdType2.NATIVE_VAST
        } else {
            AdType2.NATIVE_AD
        }
        responseParser = PagNativeAdJsonMapper()
        // The placement comes from the tag_id entry of the extra info; a missing map, a missing
        // key or a non-string value gives null.
        val adInstanceInfo = AdInstanceInfo(AdSdk.PANGLE, nativeAd, AdFormat.NATIVE, nativeAd.mediaExtraInfo?.get("tag_id") as? String)
        loadAd(nativeAd, adInstanceInfo.apply { sdkVendor = AdSdk.PANGLE }, "pangle")
        // buildMetadata reads adAdapter's SDK, so it relies on this assignment having been made.
        adAdapter = PangleAdWrapper(
            mediatorExtraData = adInstanceInfo,
            nativeFormatClass = adDataType,
            adFormat = AdFormat.NATIVE,
            metaDataExtractor = PangleNativeAd(nativeAd),
            null,
            eventBus = eventScope
        )
    }

    override fun buildMetadata(
        nativeAd: PAGNativeAd,
        extractedData: JSONObject?,
    ): AdContextHolder =
        AdContextHolder(
            nativeAd.mediaExtraInfo?.get("tag_id") as? String,
            adAdapter.getAdSdk()
        )

    /**
     * Always returns null, the only value Nothing? allows.
     */
    override fun getAdObject(): Nothing? = null

}
