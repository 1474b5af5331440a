/*
 * Extracts creative details from a Vungle ad object for one ad format and exposes them through the
 * BaseAdInfo getters. setAdView does all the work. It reads the creative id, reaches the internal
 * payload by a cached reflection search, and classes the creative as video when a video URL
 * replacement exists. It then stores JSON data or decoded MRAID HTML. The getters return these
 * stored values, with getVersion giving the unit id and getSdkVersion giving the HTML. release
 * drops the HTML, data and payload but keeps the ids and types.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import com.vungle.ads.BaseAd
import com.vungle.ads.NativeAd
import com.vungle.ads.internal.AdInternal
import com.vungle.ads.internal.model.AdPayload
import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference

internal class VungleAdData(val adFormat: AdFormat) : BaseAdInfo<Any>() {
    private var html: String? = null
    private var data: JSONObject? = null
    private var creativeId: String = ""
    private var unitId: String? = null
    private var adPayload: AdPayload? = null
    private var mediaType: CreativeType = CreativeType.UNKNOWN
    private var dataType: AdDataType = AdDataType.UNKNOWN
    override fun setAdView(adView: WeakReference<Any>) {
        // A blank creative id after an earlier call lets a later call try again.
        if (creativeId.isNotBlank() || !AdUtils.isClassLoadable("com.vungle.ads.BaseAd") || adView.get() == null) return
        try {
            creativeId = (adView.get() as? BaseAd)?.creativeId ?: ""
            val hasInternal = AdUtils.isClassLoadable("com.vungle.ads.internal.AdInternal")
            // Without AdInternal, adPayload stays null on first use, so the creative is classed
            // NORMAL.
            if (hasInternal) {
                val vungleAd =
                    ReflectionSearch.findInstanceCached(
                        AdObjectType.VUNGLE_INTERNAL_AD_OBJECT,
                        AdInternal::class.java,
                        adView.get() as? BaseAd,
                        1,
                    )
                adPayload = vungleAd?.advertisement
            }
            unitId = adPayload?.adUnit()?.id
            // Holds the video URL, not a boolean: ORIGINAL_VIDEO_URL when non-blank, else
            // MAIN_STREAM.
            val isVideo =
                adPayload?.adUnit()?.templateSettings?.normalReplacements?.get("ORIGINAL_VIDEO_URL").takeIf { !it.isNullOrBlank() }
                    ?: adPayload?.adUnit()?.templateSettings?.normalReplacements?.get("MAIN_STREAM")
            mediaType = if (isVideo.isNullOrBlank()) CreativeType.NORMAL else CreativeType.VIDEO
            if (mediaType == CreativeType.VIDEO) {
                buildJsonData(adPayload, isVideo)
                dataType = AdDataType.JSON
                // Non-full-screen video continues, and the branch below resets dataType to MRAID
                // or JSON.
                if (adFormat.isFullScreenFormat()) return
            }
            val hasNativeAdClass = AdUtils.isClassLoadable("com.vungle.ads.NativeAd")
            val isNativeAd = (hasNativeAdClass && adView.get() is NativeAd)
            // Example: a BANNER whose view is not a NativeAd takes the MRAID path, while the
            // NATIVE format or a NativeAd view builds native JSON.
            if (adFormat != AdFormat.NATIVE && !isNativeAd) {
                dataType = AdDataType.MRAID
                parseMraidHtml(adPayload)
            } else {
                dataType = AdDataType.JSON
                buildNativeJson(adView.get(), adPayload)
            }
        } catch (ex: Exception) {
            // Fields set before the failure keep their values.
            MibeFenLog.ignore(ex)
        }
    }
    override fun getAdDataType(): AdDataType {
        return dataType
    }
    override fun getFormat(): CreativeType? {
        return mediaType
    }
    override fun getName(): String? {
        return creativeId
    }
    override fun getRefData(): AdType2? {
        return when (adFormat) {
            AdFormat.NATIVE -> AdType2.NATIVE_AD
            AdFormat.INTERSTITIAL -> AdType2.INTERSTITIAL_AD_JSON
            AdFormat.REWARDED -> AdType2.REWARDED_AD_JSON
            AdFormat.BANNER -> {
                // Before setAdView runs, dataType is UNKNOWN, so a banner yields null.
                if (dataType == AdDataType.JSON)
                    AdType2.NATIVE_AD else
                    null
            }
            else -> {
                null
            }
        }
    }
    override fun getVersion(): String? {
        return unitId
    }
    override fun getSdkVersion(): String? {
        return html
    }
    override fun getData(): JSONObject? {
        return data
    }
    override fun destroy() {
    }
    override fun release() {
        html = null
        data = null
        adPayload = null
    }
    fun isVideo(): Boolean {
        return mediaType == CreativeType.VIDEO
    }
    fun parseMraidHtml(adPayload: AdPayload?) {
        if (adPayload == null) return
        // Compressed creatives carry gzipped base64 in EC_HTML; otherwise ADM_HTML holds plain
        // base64, and a missing or blank value leaves html unchanged.
        if (adPayload.getMRAIDArgsInMap()["EC_HTML_COMPRESS"] == "true") {
            html = AdUtils.decodeBase64Gzip(adPayload.getMRAIDArgsInMap()["EC_HTML"])
        } else {
            adPayload.getMRAIDArgsInMap()["ADM_HTML"]?.takeIf { it.isNotBlank() }?.let {
                html = AdUtils.decodeBase64(it)
            }
        }
    }
    fun buildJsonData(adPayload: AdPayload?, videoUrl: String?) {
        if (adPayload == null) return
        val vungleAd = adPayload.adUnit() ?: return
        val settings = vungleAd.templateSettings?.normalReplacements
        val ctaUrl = settings?.get("CTA_BUTTON_URL").takeIf { !it.isNullOrBlank() }
        val landingPage = (ctaUrl ?: vungleAd.deeplinkUrl).takeIf { !it.isNullOrBlank() } ?: AppUtils.buildPlayStoreUrl(settings?.get("APP_STORE_ID"))
        val images = vungleAd.templateSettings?.cacheableReplacements
        val iconUrl = images?.get("APP_ICON")?.url ?: images?.get("EC_IMAGE")?.url
        val trackers = JSONArray()
        // All tpat URL lists are merged into one array, without their event keys.
        for (tracker in vungleAd.tpat?.values?.flatten().orEmpty()) trackers.put(tracker)
        val description = vungleAd.templateSettings?.normalReplacements?.get("APP_LONG_DESCRIPTION")
        data = JSONObject().apply {
            put("landingPage", landingPage)
            put("videoUrl", videoUrl)
            put("iconUrl", iconUrl)
            put("description", description)
            put("trackers", trackers)
        }
    }
    /**
     * Fills data only when ad is a NativeAd; otherwise any earlier value, such as the video JSON,
     * stays.
     */
    fun buildNativeJson(ad: Any?, adPayload: AdPayload?) {
        val vungleAd = adPayload?.adUnit()
        val images = vungleAd?.templateSettings?.cacheableReplacements
        val iconUrl = images?.get("APP_ICON")?.url
        (ad as? NativeAd)?.let {
            val ctaUrl = vungleAd?.templateSettings?.normalReplacements?.get("CTA_BUTTON_URL").takeIf { !it.isNullOrBlank() }
            val landingPage = (ctaUrl ?: vungleAd?.deeplinkUrl)
            data = JSONObject().apply {
                put("landingPage", landingPage)
                put("description", it.adBodyText)
                put("title", it.adTitle)
                if (iconUrl != null) put("image_link", iconUrl)
            }
        }
    }
}
