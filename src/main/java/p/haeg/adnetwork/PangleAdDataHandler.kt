package p.haeg.adnetwork

import android.webkit.URLUtil
import android.webkit.WebView
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

/**
 * Collects a Pangle ad's JSON payload, creative id and media URLs from the ad object by reflective
 * text search, so getData, getName, getAdDataType and getRefData can report them.
 */
class PangleAdDataHandler(
    /** Pangle data configuration for resolving specific fields. */
    private val pangleConfig: AdNetworkConfig11,
    /** Type of ad object for data references. */
    private val dataRefId: AdObjectType,
    /** Alternative ad object type for data references. */
    private val alternativeDataRefId: AdObjectType,
    /** Format of the ad; selects the interstitial or rewarded data types. */
    private val adFormat: AdFormat
) : BaseAdInfo<Any>() {

    private var playbackType: CreativeType = CreativeType.NORMAL
    /**
     * Starts as the plain JSON type for the format; extractAdData and applyImageMode may later
     * switch it to another type.
     */
    private var adJsonType: AdType2 = when (adFormat) {
        AdFormat.INTERSTITIAL -> AdType2.INTERSTITIAL_AD_JSON
        else -> AdType2.REWARDED_AD_JSON
    }


    /** Parsed JSON data for ad details. */
    var jsonData: JSONObject? = null

    /** Unique identifier for the ad. */
    private var creativeId: String = ""

    /**
     * Finds and parses ad data from the provided weak reference of an ad object.
     *
     * @param adView A [WeakReference] containing the ad object to search.
     */
    override fun setAdView(adView: WeakReference<Any>) {
        adView.get()?.let {
            val view: Any? = adView.get()

            // Searches again only while the creative id or JSON is still missing, and never inside
            // a WebView.
            if ((creativeId.isBlank() || jsonData == null) && view != null && view !is WebView) {
                val pair1 = MapSearchUtils.findFirst(
                    dataRefId,
                    view,
                    pangleConfig.data.key,
                    pangleConfig.data.md
                )

                pair1?.value?.let { parseJsonData(it) }

                // The first search found nothing parseable, so the fallback path runs.
                if (jsonData == null) {
                    extractAdData(view)
                }
            }
        }
    }

    /**
     * Extracts ad data from the given view and parses it.
     *
     * @param view The ad view or object containing ad data.
     */
    fun extractAdData(view: Any?) {
        // Set before any data is found, so the fallback type is reported even if no candidate
        // parses.
        adJsonType = when (adFormat) {
            AdFormat.INTERSTITIAL -> AdType2.INTERSTITIAL_AD_JSON_2
            else -> AdType2.REWARDED_AD_JSON_2
        }

        val dataCandidates = MapSearchUtils.findAllInObject(view, pangleConfig.dataTarget.key, pangleConfig.dataTarget.md)
        for (dataCandidate in dataCandidates) {
            // Strings that are valid URLs are skipped; each other candidate overwrites jsonData,
            // so the last one wins, and one that is not valid JSON is skipped.
            dataCandidate.value?.takeIf { !URLUtil.isValidUrl(it) }?.let { jsonString ->
                try {
                    jsonData = JSONObject(jsonString)
                } catch (e: JSONException) {
                }
            }
        }

        jsonData?.let { data ->

            fillTargetUrl(data)

            var internalID = ""
            MapSearchUtils.findFirst(
                AdObjectType.PANGLE_JSON_FULL_SCREEN_CREATIVE_ID,
                view,
                pangleConfig.creativeId.reg,
                pangleConfig.creativeId.md
            )?.value?.let { json ->
                try {
                    // A missing id key or bad JSON lands in the empty catch, leaving the creative
                    // id and internalID as they were.
                    val dataJson = JSONObject(json)
                    creativeId = dataJson.getString(pangleConfig.creativeId.reg)
                    jsonData?.put(pangleConfig.creativeId.reg, creativeId)

                    internalID = dataJson.optString(pangleConfig.dataTarget.reg)
                } catch (e: Exception) {
                }
            }

            // With no configured suffix, ".mp4" is both the search field and the video suffix
            // tested below.
            val rawCidRawData = pangleConfig.dataTarget.rawCidRawData ?: ".mp4"

            val urlSearch = MapSearchUtils.findFirst(
                alternativeDataRefId,
                view,
                rawCidRawData,
                pangleConfig.dataTarget.md,
            )

            val urls = UrlCollector.collectUrls(urlSearch?.parent, pangleConfig.dataTarget.ml)

            for (url in urls) {
                // While internalID is empty every URL contains it, so nothing is added.
                val urlHasCid = url.contains(internalID)
                val urlHasMediaFormat = url.endsWith(rawCidRawData)

                // A URL with the suffix is stored as the video and marks the ad as video; any
                // other URL becomes image_url. Later URLs overwrite earlier ones.
                if (urlHasMediaFormat && !urlHasCid) {
                    data.put("video_url", url)
                    playbackType = CreativeType.VIDEO
                } else if (!urlHasMediaFormat && !urlHasCid) {
                    data.put("image_url", url)
                }
            }
        }
    }

    /**
     * Retrieves the ad data type.
     *
     * @return The [CreativeType] of the ad.
     */
    override fun getFormat(): CreativeType = playbackType
    override fun getName(): String = creativeId

    override fun getRefData(): AdType2 = adJsonType

    override fun release() {
        jsonData = null
    }

    /**
     * Nothing to reset for this handler.
     */
    override fun destroy() {}

    /**
     * Retrieves the parsed JSON data.
     *
     * @return The [JSONObject] containing ad details.
     */
    override fun getData(): JSONObject? = jsonData

    /**
     * Parses the JSON data from a string.
     *
     * @param stringData The JSON string to parse.
     */
    fun parseJsonData(stringData: String) {
        try {
            jsonData = JSONObject(stringData)
            var data = jsonData
            // Only when the payload holds an array under the data key are the first element's
            // fields used; otherwise jsonData is kept but the creative id stays unchanged.
            data?.optJSONArray(pangleConfig.data.key)?.let { arr ->
                data = arr.optJSONObject(0)
                data?.let {
                    applyImageMode(it)
                    fillTargetUrl(it)
                    val sessionParams = it.optJSONObject("session_params")
                    val parentId = sessionParams?.optString("parent_aid")
                    // parent_aid is preferred; optString returns "" rather than null for a missing
                    // key, so this falls back only when session_params is absent.
                    creativeId = (parentId ?: it.optString(pangleConfig.creativeId.key)) ?: ""
                }
            }
        } catch (e: JSONException) {
        }
    }

    fun applyImageMode(data: JSONObject) {
        val imageMode = data.optInt("image_mode")
        // A supported image mode marks the ad as video and switches the reported type to the VAST
        // variant.
        if (FullScreenActivityRegistry.isSupportedImageMode(imageMode)) {
            playbackType = CreativeType.VIDEO
            adJsonType = when (adFormat) {
                AdFormat.INTERSTITIAL -> AdType2.INTERSTITIAL_VAST
                else -> AdType2.REWARDED_AD_VAST
            }
        }
    }

    fun fillTargetUrl(data: JSONObject) {
        val targetUrl = data.optString("target_url")
        // An existing non-blank target_url is kept; the app's download_url is used only when it is
        // missing.
        if (!targetUrl.isNullOrBlank()) return

        val app = data.optJSONObject("app") ?: return
        app.optString("download_url")?.let {
            data.put("target_url", it)
        }
    }

}
