/*
 * Pulls a creative id and creative markup out of a Chartboost banner by reflection search, using
 * the keys, pattern and lookup settings in AdViewConfig. setAdView searches only while creativeId
 * is blank and the Chartboost Ad class can be loaded. It finds the Ad instance inside the view,
 * then a banner-data entry that parseCreativeId reads. extractCrid is the fallback for the id, and
 * a parent map found last supplies markup that applyAdData decodes over any earlier markup.
 * getData returns the markup.
 */
package p.haeg.adnetwork

import com.chartboost.sdk.ads.Ad
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

class ChartboostBannerCreativeData(private val config: AdViewConfig) : AdViewWrapper2<Any> {

    var creativeId = ""
        private set

    private var creativeMarkup: String? = null

    override fun setAdView(adView: WeakReference<Any>) {

        // crid from the banner data object
        if (creativeId.isBlank() && AdUtils.isClassLoadable(AD_CLASS_PATH)) {
            ReflectionSearch.findInstanceCached(
                AdObjectType.CHARTBOOST_BANNER_DATA_OBJ,
                Ad::class.java,
                adView.get(),
                config.adObjConfig.md
            )?.let { chartboostInstance ->

                MapSearchUtils.findFirst(AdObjectType.CHARTBOOST_BANNER_DATA, chartboostInstance, config.cidConfig.key, config.cidConfig.md)?.let { creative ->
                    creativeMarkup = parseCreativeId(creative.value)

                    // crid from the ad's JSON config when the banner data had none
                    if (creativeId.isBlank()) {
                        // A null result becomes empty, so the next setAdView searches again.
                        creativeId = extractCrid(chartboostInstance) ?: ""
                    }

                    // Uses the first configured key, or "post_video" when the key list is empty.
                    MapSearchUtils.findFirst(AdObjectType.CHARTBOOST_BANNER_DATA_PARENT, chartboostInstance, config.cidConfig.keys.firstOrNull() ?: "post_video", config.cidConfig.md)?.let { mutableMapItem ->
                        applyAdData(mutableMapItem)
                    }
                }
            }
        }
    }

    override val adDataProvider: HeaderBiddingProperties?
        get() = super.adDataProvider

    override fun getData(): String? {
        return creativeMarkup
    }

    /** Drops what was found, so the next setAdView searches again. */
    override fun destroy() {
        creativeId = ""
        creativeMarkup = null
    }

    /**
     * Sets creativeId as a side effect. It returns the raw string only when that string is not
     * valid JSON; a valid JSON string gives null markup even when it held a crid, and a non-string
     * gives null with the id untouched.
     */
    private fun parseCreativeId(data: Any?): String? {
        if (data is String) {
            try { // crid retrieved from the CHARTBOOST_BANNER_DATA
                creativeId = JSONObject(data).optString("crid")
            } catch (e: JSONException) {
                val regex = config.cidConfig.reg.toRegex()
                // Takes the last group of the first regex match, wraps it in braces and parses
                // that; if it still fails, creativeId keeps its earlier value.
                regex.findAll(data)?.firstOrNull()?.groups?.last()?.value?.let { innerJson ->
                    try {
                        creativeId = JSONObject("{$innerJson}").optString("crid")
                    } catch (e: JSONException) {
                        ignore(e)
                    }
                }
                return data
            }
        }
        return null
    }

    /**
     * A null altCidConfig, a failed JSON lookup or any exception from the search all give null.
     */
    private fun extractCrid(chartboostInstance: Ad): String? {
        return try {
            config.altCidConfig?.let {
                AdDataParser.findJson(AdObjectType.CHARTBOOST_BANNER_CRID, chartboostInstance, it.me, it.keys, it.md)
                    ?.optString(it.value)
            }
        } catch (e: Exception) {
            ignore(e)
            null
        }
    }

    private fun applyAdData(mutableMapItem: ReflectionResult<String>) {
        (mutableMapItem.parent as? Map<*, *>)?.let { adDataMap ->
            try {
                // A missing or non-string value throws here and is caught below, leaving the
                // earlier markup in place.
                val adm = adDataMap["{% adm %}"] as String
                // A non-string encoding reaches the decoder as null, and a missing one as an empty
                // string.
                adDataMap["{% encoding %}"]?.let { encoding ->
                    creativeMarkup = ContentDecoder.decodeContent(encoding as? String, adm)
                } ?: run {
                    creativeMarkup = ContentDecoder.decodeContent("", adm)
                }
            } catch (e: Exception) {
                ignore(e)
            }
        }
    }

    private companion object {
        private const val AD_CLASS_PATH = "com.chartboost.sdk.ads.Ad"
    }
}
