/*
 * Turns Pangle native ads into JSON. The one-argument form copies the ad's native data fields. The
 * mediator form returns the wrapper's data only when it already is a JSONObject.
 */
package p.haeg.adnetwork

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import org.json.JSONObject

internal class PagNativeAdJsonMapper : AdDataExtractor {
    /**
     * Any input that is not a PAGNativeAd gives null.
     */
    override fun extractJson(nativeAd: Any): JSONObject? =
        (nativeAd as? PAGNativeAd)?.nativeAdData?.toJsonObject()

    override fun extractJson(nativeAd: Any, mediatorData: AdViewWrapper2<*>?): JSONObject? =
        mediatorData?.getData() as? JSONObject

    private fun PAGNativeAdData.toJsonObject(): JSONObject =
        JSONObject().apply {
            put("icon", icon.imageUrl)
            put("description", description)
            put("title", title)
            put("buttonText", buttonText)
            put("mediaType", mediaType.name)
        }
}
