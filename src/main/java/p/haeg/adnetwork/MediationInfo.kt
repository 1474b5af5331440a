package p.haeg.adnetwork

import android.os.Bundle
import com.mibefen.sdk.engine.adformat.AdDataType
import java.lang.ref.WeakReference
import org.json.JSONObject
import org.prebid.mobile.rendering.networking.BaseNetworkTask

/**
 * The `MediationInfo` class is an abstract base class responsible for handling Prebid ad data.
 * It implements [AdViewWrapper2] and provides foundational functionalities for ad data retrieval and for parsing
 * VAST, JSON and MRAID content.
 *
 * @property adNetworkParams Holds the parameters and configuration of the ad being processed.
 */
abstract class MediationInfo(
    val adNetworkParams: AdNetworkParams
) : AdViewWrapper2<Any> {
    /**
     * Holds the Prebid configuration data, loaded during object creation.
     */
    var prebidConfig: AdNetworkConfig8? = null

    /**
     * Holds the MRAID HTML string, if available.
     */
    var mraidHtml: String? = null

    /**
     * Holds the VAST XML string for video ads, if available.
     */
    var vastXml: String? = null

    /**
     * Holds the JSON data extracted from the ad content, if applicable.
     */
    var jsonData: JSONObject? = null

    /**
     * Stores the header bidding properties for the ad.
     */
    var listener: HeaderBiddingProperties? = null

    /**
     * Stores the content of the ad.
     */
    var adContent: String = ""

    /**
     * Represents the type of rendering for the ad, such as HTML, VIDEO, or NORMAL.
     * Defaults to `CreativeType.UNKNOWN`.
     */
    var renderType: CreativeType = CreativeType.UNKNOWN

    /**
     * Represents the type of data for the ad, such as VAST, JSON, or MRAID.
     * Defaults to `AdDataType.UNKNOWN`.
     */
    var adDataType: AdDataType = AdDataType.UNKNOWN

    /**
     * Runs during construction, so adNetworkParams must already report its mediator SDK and
     * format.
     */
    init {
        loadPrebidConfig()
    }

    override val adDataProvider: HeaderBiddingProperties?
        get() = super.adDataProvider

    override fun getData(): JSONObject? {
        return jsonData
    }

    /**
     * Creative id of the bid the ad data came from.
     */
    var bidCreativeId: String? = null
        private set

    fun setCreativeId(creativeId: String?) {
        bidCreativeId = creativeId
    }

    /**
     * Keeps the bid's markup as the ad content and classifies it through parseAdData.
     */
    fun setAdMarkup(markup: String?) {
        adContent = markup ?: ""
        parseAdData(markup)
    }

    override fun destroy() {}

    open fun isJson(): Boolean {
        return adDataType == AdDataType.JSON
    }

    open fun isVast(): Boolean {
        return adDataType == AdDataType.VAST
    }

    fun loadPrebidConfig() {
        val sdkInfo = adNetworkParams.mediatorExtraData
        // A null or mismatched adapter object makes this cast throw, so prebidConfig is never left
        // null by a failed lookup.
        prebidConfig =
            (AdSdkManager2.getDefaultInstance().getAdapterObject(sdkInfo.getSdk(),
                sdkInfo.getFormat()) as PlayerConfigProvider).configSource
    }

    /**
     * Returns null when the view has been collected or no BaseNetworkTask is found within the
     * configured depth.
     */
    fun fetchPrebidResponse(adView: WeakReference<Any>): String? {

        val task = ReflectionSearch.findInstanceCached(
            AdObjectType.PREBID_STRING,
            BaseNetworkTask::class.java,
            adView.get(),
            prebidConfig?.pData?.md
        )
        return task?.get()?.responseString
    }

    /**
     * Classifies by leading characters only: "<?xml" is VAST, "{" is JSON, anything else,
     * including an empty string, is MRAID HTML. Leading whitespace is not trimmed, so " {" goes to
     * MRAID. A null leaves every field unchanged.
     */
    fun parseAdData(data: String?) {
        if (data == null) return
        try {
            when {
                data?.startsWith("<?xml") == true -> {
                    adDataType = AdDataType.VAST
                    vastXml = data
                    renderType = CreativeType.VIDEO

                }

                data?.startsWith("{") == true -> {
                    adDataType = AdDataType.JSON
                    // adDataType is set before parsing, so malformed JSON leaves it JSON while
                    // jsonData and renderType keep their earlier values.
                    jsonData = JSONObject(data)
                    renderType = CreativeType.NORMAL
                }

                else -> {
                    adDataType = AdDataType.MRAID
                    mraidHtml = data
                    renderType = CreativeType.HTML

                }
            }
        } catch (e: Exception) {
            // Invalid JSON content is ignored.
        }
    }


    /**
     * Null when no Bundle is found in prebidData or the Bundle lacks key.
     */
    fun getPrebidBundleValue(prebidData: Any, key: String): String? {
        return ReflectionSearch.findInstanceCached(
            AdObjectType.PREBID_UUID_BUNDLE,
            Bundle::class.java,
            prebidData,
            prebidConfig?.pUuid?.md
        )?.getString(key)
    }

    /**
     * The value returned is the parent map's entry for key. A map without that key yields
     * null.
     */
    fun extractPrebidValue(prebidData: Any, key: String): String? {
        return (MapSearchUtils.findFirst(
            AdObjectType.UNCACHEABLE,
            prebidData,
            key,
            prebidConfig?.pUuid?.md
        )?.getParent() as? Map<*, *>)?.get(key) as? String
    }

}
