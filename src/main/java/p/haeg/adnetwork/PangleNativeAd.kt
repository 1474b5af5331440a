/*
 * Pulls tracking details out of a Pangle PAGNativeAd when its view is set: the creative ID, a
 * Google Play or landing page URL, an image or video link, and the description. These go into a
 * JSON returned by getData. Keys, paths and search depths come from the PangleNativeAdapter2
 * config fetched from AdSdkManager2 at construction. release drops the data and config, and
 * destroy loads the config again.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.AdUtils.isClassLoadable
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import org.json.JSONObject
import java.lang.ref.WeakReference

class PangleNativeAd(private val adObject: Any?) : BaseAdInfo<Any>() {
    private var pangleConfig: PangleNativeAdapter2? = null
    private var data: JSONObject? = null
    /**
     * Stays "" until setAdView finds the creative JSON; getName returns it as is.
     */
    private var creativeId: String = ""

    init {
        // Config is loaded at construction; the cast throws if the adapter object is not a
        // PangleNativeAdapter2.
        loadPangleConfig()
    }

    override fun setAdView(adView: WeakReference<Any>) {
        if (isClassLoadable("com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd")) {
            (adObject as? PAGNativeAd)?.let { ad ->
                val nativeAdData = ad.nativeAdData
                val details = pangleConfig?.jsonData

                // Extract creative ID from nativeAdData data
                val data = AdDataParser.findJson(
                    AdObjectType.H4,
                    nativeAdData,
                    details?.me, details?.keys, details?.md
                )

                data?.let { json ->
                    creativeId = json.optString(pangleConfig?.jsonData?.value, "")
                    val clickId = json.optString(pangleConfig?.landingPage?.key)

                    // Tracking data is built only when a click ID is found; otherwise the data
                    // field keeps its earlier value, null at first.
                    if (!clickId.isNullOrEmpty()) {
                        val googlePlay = getGooglePlayUrl(ad, clickId)
                        // creativeId has been assigned above, so the JSON built here includes it.
                        buildTrackingData(googlePlay, ad)
                    }
                }
            }
        }
    }

    override fun destroy() {
        loadPangleConfig()
    }

    override fun getName(): String? {
        return creativeId
    }

    override fun getFormat(): CreativeType {
        return CreativeType.UNKNOWN
    }

    override fun getRefData(): Nothing? {
        return null
    }

    override fun getData(): JSONObject? {
        return data
    }

    override fun release() {
        data = null
        pangleConfig = null
    }

    fun loadPangleConfig() {
        pangleConfig = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.PANGLE, AdFormat.NATIVE) as PangleNativeAdapter2
    }

    fun getGooglePlayUrl(pagNativeAd: PAGNativeAd, clickId: String): String? {
        val finderResult = MapSearchUtils.findFirst(AdObjectType.PANGLE_NATIVE_GOOGLE_PLAY, pagNativeAd, "play.google.com", 4)
        val string = finderResult?.value
        if (!string.isNullOrEmpty()) {
            // A value that does not start with "{" is used as the URL itself. JSON text yields the
            // first creative's app.download_url, or the top-level app.download_url when there is
            // no creatives array. Either way the method returns here, even if the result is null,
            // without trying the landing page search.
            return if (!string.startsWith("{")) {
                string
            } else {
                // Malformed JSON text makes this constructor throw JSONException, which propagates
                // out of setAdView.
                val jsonObject = JSONObject(string)

                (jsonObject.optJSONArray("creatives")?.optJSONObject(0) ?: jsonObject)
                    .optJSONObject("app")?.optString("download_url")
            }
        }

        // Reached only when no Google Play string was found.
        val results =
            MapSearchUtils.findAll(
                AdObjectType.PANGLE_NATIVE_LANDING_PAGE,
                pagNativeAd.nativeAdData, clickId, clickId.length + 1, pangleConfig?.landingPage?.md,
            )

        // Takes the first string value that is not JSON text; returns null when there is none.
        return results.filter { finderResult ->
            val string = finderResult.value as String?
            string != null && !string.startsWith("{")
        }.firstNotNullOfOrNull {
            it.value as String?
        }
    }

    fun buildTrackingData(
        landingPage: String?,
        pangleAdData: PAGNativeAd,
    ) {
        // Image ads report the icon's image URL under "image_link"; every other media type reports
        // getVideoUrl under "video_link".
        val logoData = if (pangleAdData.nativeAdData.mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeImage) {
            "image_link" to pangleAdData.nativeAdData.icon.imageUrl
        } else {
            "video_link" to getVideoUrl(pangleAdData)
        }

        data = JSONObject().apply {
            put("landingPage", landingPage)
            put(logoData.first, logoData.second)
            put("creativeId", creativeId)
            put("description", pangleAdData.nativeAdData.description)
        }
    }

    fun getVideoUrl(pangleAdData: PAGNativeAd): String {
        val nativeAdData = pangleAdData.nativeAdData
        val pagNative = pangleConfig?.data
        val videoMatch = MapSearchUtils.findFirstOf(
            nativeAdData, pagNative?.key ?: "", pagNative?.md,
        )

        // URLs are collected under the parent of the first match, and the first one that the
        // config's regex matches is kept. If reg is null, the check is false for every URL, so the
        // fallback below is used.
        val extractedUrls = videoMatch?.parent?.let { entry ->
            UrlCollector.collectUrls(entry, pagNative?.ml)
        }

        val filteredUrls = extractedUrls?.map { it as String }?.firstNotNullOfOrNull { url ->
            if (pagNative?.reg?.toRegex()?.findAll(url)?.toList().isNullOrEmpty().not()) {
                url
            } else {
                null
            }
        }

        // Fallback: the first URL found in the ad with depth 2 that ends in ".mp4", or "" when
        // none does.
        return filteredUrls
            ?: (UrlCollector.collectUrls(pangleAdData, 2).firstOrNull { url ->
                (url as String).endsWith(".mp4")
            } as String?).orEmpty()
    }
}
