/*
 * Pulls creative metadata out of a mobile ad object by reflection and exposes it through the
 * BaseAdInfo getters. setAdView starts the work: it reads a configured field from the ad and
 * classifies it as MRAID (html type) or JSON. For MRAID it keeps only the markup source. For JSON
 * it builds a JSONObject from landing page, description, title and video, or from icon and image
 * when there is no video. It then picks an ad type from the format and whether a video URL was
 * found. release clears the data and source but keeps the id and types.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.AdUtils.isClassLoadable
import p.haeg.adnetwork.ReflectionSearch.findFieldByName
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd
import com.my.target.common.models.ImageData
import com.my.target.common.models.VideoData
import org.json.JSONObject
import java.lang.ref.WeakReference

class MediaMetaDataExtractor internal constructor(
    val adFormat: AdFormat,
    val config: AdDataConfig?
) : BaseAdInfo<Any>() {

    /**
     * Filled only for MRAID ads; getSdkVersion returns it and release clears it.
     */
    private var source: String? = null
    private var jsonData: JSONObject? = null
    private var videoUrl: String? = null
    /**
     * Stays blank until an id is read, and setAdView keeps retrying extraction for as long as it
     * is blank.
     */
    private var adId: String = ""
    private var adType: AdType2 = AdType2.NATIVE_AD
    /**
     * Starts NORMAL, becomes HTML for html-type ads, or VIDEO once a video banner field is found.
     */
    private var renderMode = CreativeType.NORMAL

    var dataType: AdDataType = AdDataType.UNKNOWN

    override fun getFormat(): CreativeType =
        renderMode

    override fun getName(): String =
        adId

    override fun setAdView(adView: WeakReference<Any>) {
        // Extraction runs only while no id has been captured and the SDK base class is present.
        // Once an id is stored, later calls do nothing.
        if (adId.isBlank() && isClassLoadable("com.my.target.common.BaseAd")) {
            // For banners the raw view object is used as it is; other formats must cast to BaseAd.
            // A cleared reference or a failed cast ends the call.
            val baseAd = if (adFormat == AdFormat.BANNER) {
                adView.get()
            } else {
                adView.get() as? BaseAd
            } ?: return
            val fieldDetails = config?.dataDetails ?: return
            val fieldValue = findFieldByName(
                fieldDetails.key,
                baseAd,
                fieldDetails.md
            ) ?: return
            // The order matters: applyAdType sets dataType, and applyIdAndSource reads it to
            // choose between storing the source and building JSON.
            applyAdType(fieldValue)
            applyIdAndSource(fieldValue)
        }
    }

    /**
     * Fallback that runs only when neither icon nor image was stored. It tries the first portrait
     * image, then the first landscape image, and puts the one it finds under image.
     */
    private fun addImages(baseAd: Any) {
        val hasIcon = jsonData?.has("icon") ?: false
        val hasImage = jsonData?.has("image") ?: false
        if (!hasIcon && !hasImage) {
            val portrait = extractFirstImageUrl(
                baseAd,
                "portraitImages"
            )
            // JSONObject.put returns the same object, so a non-null result means the portrait URL
            // was stored and the landscape lookup is skipped.
            if (portrait != null && jsonData?.put("image", portrait) != null) {
                return
            }
            val landscape = extractFirstImageUrl(
                baseAd,
                "landscapeImages"
            ) ?: return
            jsonData?.put("image", landscape)
        }
    }

    private fun applyAdType(fieldValue: Any) {
        val type =
            findFieldValue<String>(fieldValue, "type", depth = 2) ?: return
        // The match ignores case, so HTML counts as MRAID; any other type becomes JSON. A missing
        // type returns early and leaves dataType and renderMode unchanged.
        dataType = if (type.equals("html", true)) {
            renderMode = CreativeType.HTML
            AdDataType.MRAID
        } else {
            AdDataType.JSON
        }
    }

    private fun applyIdAndSource(fieldValue: Any) {
        // A missing id resets adId to empty, so the next setAdView call extracts again.
        adId = findFieldValue<String>(fieldValue, "id", depth = 2) ?: ""
        if (dataType == AdDataType.MRAID) {
            source = findFieldValue(
                fieldValue,
                "source",
                depth = 2
            )
        } else {
            buildData(fieldValue)
        }
    }

    /**
     * Stores whichever of the icon and image URLs are non-blank, then lets addImages fill image
     * from the image lists if neither was stored.
     */
    private fun addIconAndImage(baseAd: Any) {
        val icon = extractUrl(
            baseAd,
            "icon"
        )
        val image = extractUrl(
            baseAd,
            "image"
        )
        jsonData?.apply {
            icon?.let {
                put(
                    "icon",
                    it
                )
            }
            image?.let {
                put(
                    "image",
                    it
                )
            }
        }
        addImages(baseAd)
    }

    /**
     * Replaces any earlier jsonData with a fresh object. With org.json, putting a null value
     * removes the key, so missing fields are simply absent.
     */
    private fun buildData(fieldValue: Any) {
        val linkUrl =
            findFieldValue<String>(fieldValue, "trackingLink", depth = 2)
        val description =
            findFieldValue<String>(fieldValue, "description", depth = 2)
        val title = findFieldValue<String>(fieldValue, "title", depth = 2)
        jsonData = JSONObject()
        jsonData?.put("landing_page", linkUrl)
        jsonData?.put("description", description)
        jsonData?.put("title", title)
        // addVideo must run before updateAdType, because the ad type depends on videoUrl.
        addVideo(fieldValue)
        updateAdType()
    }

    private fun addVideo(fieldValue: Any) {
        // If either model class is missing, neither video nor icon and image are added.
        if (isClassLoadable("com.my.target.common.models.VideoData") && isClassLoadable(
                "com.my.target.common.models.ImageData"
            )
        ) {
            // Without a video banner the ad falls back to its icon and images
            val videoField = findFieldByName("videoBanner", fieldValue, 1) ?: run {
                addIconAndImage(fieldValue)
                return
            }
            // Looks up the VideoData instance inside the video banner using the configured ml
            // value. renderMode becomes VIDEO even when no URL comes back.
            val videoData = ReflectionSearch.findInstanceCached(
                AdObjectType.MYTARGET_VIDEO_DATA_OBJECT,
                VideoData::class.java,
                videoField,
                config?.dataDetails?.ml
            )
            videoUrl = videoData?.url
            jsonData?.put("video", videoUrl)
            renderMode = CreativeType.VIDEO
        }
    }

    private fun updateAdType() {
        // Example: a native ad with a non-blank video URL becomes UNIFIED_NATIVE_AD_WITH_VIDEO,
        // and an interstitial without one becomes INTERSTITIAL_AD_JSON. Any format other than
        // these three yields NATIVE_AD.
        adType = when (adFormat) {
            AdFormat.NATIVE -> {
                if (hasVideoUrl()) AdType2.UNIFIED_NATIVE_AD_WITH_VIDEO else AdType2.NATIVE_AD
            }

            AdFormat.INTERSTITIAL -> {
                if (hasVideoUrl()) AdType2.INTERSTITIAL_VAST else AdType2.INTERSTITIAL_AD_JSON
            }

            AdFormat.REWARDED -> {
                if (hasVideoUrl()) AdType2.REWARDED_AD_JSON else AdType2.REWARDED_AD_JSON_2
            }

            else -> AdType2.NATIVE_AD
        }
    }

    override fun getData(): JSONObject? {
        return jsonData
    }

    fun isJsonType(): Boolean {
        return dataType == AdDataType.JSON
    }

    override fun getRefData(): AdType2 =
        adType

    override fun getSdkVersion(): String? =
        source

    /**
     * Clears only the data and source. adId, the types and videoUrl remain, so getName and
     * getRefData still answer after release.
     */
    override fun release() {
        jsonData = null
        source = null
    }

    private fun hasVideoUrl(): Boolean {
        val url = videoUrl
        return url != null && url.isNotBlank()
    }

    /**
     * Reads an ImageData field two levels deep and returns its URL, mapping a blank URL to null.
     */
    private fun extractUrl(baseAd: Any, methodName: String): String? {
        val imageData: ImageData? = findFieldValue(
            baseAd,
            methodName,
            depth = 2
        )
        val url = imageData?.url
        return if (url.isNullOrBlank()) null else url
    }

    /**
     * Reads a list field directly on the object (depth 0). It returns the first element's URL only
     * if that element is ImageData with a non-blank URL; an empty list gives null.
     */
    private fun extractFirstImageUrl(baseAd: Any, methodName: String): String? {
        val imageList = findFieldValue<ArrayList<*>>(
            baseAd,
            methodName,
            depth = 0
        )
        val firstImage = imageList?.getOrNull(0) as? ImageData ?: return null
        val url = firstImage.url
        return if (url.isNullOrBlank()) null else url
    }

    override fun destroy() {
    }
}

/** Reads the named field through ReflectionUtils.getFieldValueAtDepth; null when instance is null. */
private inline fun <reified T> findFieldValue(instance: Any?, fieldName: String, depth: Int): T? =
    instance?.let { ReflectionUtils.getFieldValueAtDepth(it, fieldName, depth, T::class.java) }
