/*
 * Extracts a Bigo native ad's creative details into a JSONObject once its view object is handed
 * over. setAdView casts the referent to NativeAd and records creative type and id, title and
 * description. populateAdData then chooses between VAST and JSON: a VAST string found on the ad
 * has its MediaFile and ClickThrough texts parsed out, and without one an image URL and a landing
 * URL are searched for by reflection. Every lookup is steered by a NativeLandingPagesConfig
 * fetched from the SDK manager at construction and again on destroy. release drops the view and
 * the collected data but keeps creative id and type.
 */
package p.haeg.adnetwork

import android.util.Xml
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import sg.bigo.ads.api.NativeAd
import java.io.StringReader
import java.lang.ref.WeakReference

class BigoNativeAdAdapter : BaseAdInfo<Any>() {
    private var adViewRef: WeakReference<Any>? = null
    private var creativeId: String? = null
    /**
     * Stays UNKNOWN until a NativeAd is seen; if reading the ad's type throws, the previous value
     * is kept.
     */
    private var creativeType = CreativeType.UNKNOWN

    // Store collected ad data
    private var adData: JSONObject? = null

    /**
     * Set by populateAdData to VAST when a non-blank VAST string was found and JSON otherwise;
     * getRefData maps it to the reported type.
     */
    private var adDataType = AdDataType.UNKNOWN

    private var config: NativeLandingPagesConfig? = null

    init {
        loadConfig()
    }

    private fun loadConfig() {
        config = AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.BIGO_ADS, AdFormat.NATIVE) as NativeLandingPagesConfig
    }

    override fun destroy() {
        loadConfig()
    }

    override fun getFormat(): CreativeType = creativeType

    /**
     * An ad without a creative id, or a call before setAdView, reports an empty name rather than
     * null.
     */
    override fun getName(): String? {
        return creativeId ?: ""
    }

    override fun getData(): JSONObject? {
        return adData
    }

    override fun getRefData(): AdType2 {
        return when (adDataType) {
            AdDataType.VAST -> AdType2.NATIVE_VAST
            else -> AdType2.NATIVE_AD
        }
    }

    /**
     * creativeId, creativeType and adDataType are not reset here, so getName, getFormat and
     * getRefData still report the last ad.
     */
    override fun release() {
        adViewRef?.clear()
        adViewRef = null
        adData = null
    }

    override fun setAdView(adView: WeakReference<Any>) {
        adViewRef = adView
        // If the referent is gone or is not a NativeAd, nothing is collected and earlier data
        // stays, but the new reference is still kept.
        adViewRef?.get()?.let { nativeAdObj ->
            val bigoAd = nativeAdObj as? NativeAd ?: return

            // Detect creative type
            resolveCreativeType(bigoAd)

            val adData = JSONObject()

            // Collect basic ad properties
            creativeId = bigoAd.creativeId
            adData.put("title", bigoAd.title)
            adData.put("description", bigoAd.description)
            // Must be assigned before populateAdData, which only fills an existing adData object.
            this.adData = adData

            populateAdData(bigoAd)
        }
    }

    private fun resolveCreativeType(bigoAd: NativeAd) {
        try {
            creativeType =
                if (bigoAd.creativeType == NativeAd.CreativeType.VIDEO) CreativeType.VIDEO else CreativeType.NORMAL
        } catch (e: Exception) {
            MibeFenLog.ignore(e)
        }
    }

    private fun populateAdData(bigoAd: NativeAd) {
        adData?.let {
            val vastResultData = MapSearchUtils.findFirstOf(
                bigoAd,
                config?.vastData?.key,
                config?.vastData?.md
            )
            val vastData = vastResultData?.value
            // Example: a lookup with no hit or only whitespace gives JSON; any non-blank text
            // gives VAST.
            adDataType = if (vastData.isNullOrBlank()) AdDataType.JSON else AdDataType.VAST
            when (adDataType) {
                AdDataType.JSON -> {
                    val imageUrl = findImageUrl(bigoAd)
                    if (imageUrl != null) {
                        it.put("image_url", imageUrl)
                    }

                    val landingUrl = findLandingUrl(bigoAd)
                    if (landingUrl != null) {
                        it.put("landing_url", landingUrl)
                    }
                }

                AdDataType.VAST -> {
                    try {
                    val time = System.currentTimeMillis()
                    val parser: XmlPullParser = Xml.newPullParser()
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                    parser.setInput(StringReader(vastData))

                    var eventType = parser.eventType
                    var videoUrl: String? = null
                    var clickTrackingUrl: String? = null

                    // Walks the whole document; a repeated MediaFile or ClickThrough overwrites
                    // the earlier value, so the last one wins.
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        when (eventType) {
                            XmlPullParser.START_TAG -> {
                                when (parser.name) {
                                    "MediaFile" -> {
                                        // Steps to the element's content; an empty element yields
                                        // END_TAG, whose text is null, leaving the value null.
                                        parser.next()
                                        videoUrl = parser.text?.trim()
                                    }

                                    "ClickThrough" -> {
                                        parser.next()
                                        clickTrackingUrl = parser.text?.trim()
                                    }
                                }
                            }
                        }
                        eventType = parser.next()
                    }

                    // With org.json, putting a null value removes the key, so a missing tag leaves
                    // no video_link or landing_url.
                    it.put("video_link", videoUrl)
                    it.put("landing_url", clickTrackingUrl)

                    println("Bigo time took: ${System.currentTimeMillis() - time}ms")
                    } catch (e: Exception) {
                        MibeFenLog.ignore(e)
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Checks each Array found under the ad, passing config md or 2. It skips empty arrays, String
     * arrays and arrays whose first element is null, and uses the first array whose first
     * element's class declares exactly ml fields. Example: with ml 6, an element class with 6
     * declared fields supplies the first URL collected from it. A null ml never matches, so the
     * result is null.
     */
    private fun findImageUrl(bigoAd: NativeAd): String? {
        val instances = ReflectionSearch.collectInstances(
            Array<Any?>::class.java,
            bigoAd,
            config?.data?.md ?: 2
        )

        for (instance in instances) {
            val potentialAdDataArray = instance as Array<*>

            if (potentialAdDataArray.isEmpty() || potentialAdDataArray.isArrayOf<String>() || potentialAdDataArray[0] == null) continue

            if (potentialAdDataArray[0]!!::class.java.declaredFields.size == config?.data?.ml) {
                return UrlCollector.collectUrls(potentialAdDataArray[0]!!, 0).firstOrNull()
            }
        }

        return null
    }

    /**
     * Tries the description text, then the call-to-action text, then the landing-page object
     * search, and returns the first URL found.
     */
    private fun findLandingUrl(bigoAd: NativeAd): String? {
        findUrlForKey(bigoAd.description, bigoAd, config)?.let { return it }

        findUrlForKey(bigoAd.callToAction, bigoAd, config)?.let { return it }

        findLandingPageUrl(bigoAd, config)?.let { return it }

        return null
    }

    private fun findUrlForKey(
        key: String,
        bigoAd: NativeAd,
        config: NativeLandingPagesConfig?,
    ): String? {
        // Branches compare key by value in order, so when description and call to action are equal
        // the call-to-action details are used; an unmatched or null choice falls back to the
        // alternative details, then to an empty details object.
        val details = when (key) {
            bigoAd.callToAction -> config?.landingPageByCallToAction
            bigoAd.description -> config?.landingPageByDescription
            bigoAd.title -> null
            else -> null
        } ?: config?.alternativeLandingPage ?: RefGenericConfigAdNetworksDetails()

        val objResult = MapSearchUtils.findFirstOf(
            bigoAd,
            key,
            details.md
        )

        // The parent of the matching value is then searched for a LinkedHashMap, first with the
        // chosen md, then with the alternative md or 4.
        val foundLandingPage = objResult?.parent ?: return null

        val redirectsResultMap = fetchCachedObject(
            details.md,
            foundLandingPage,
        ) ?: fetchCachedObject(
            config?.alternativeLandingPage?.md ?: 4,
            foundLandingPage,
        )

        findUrlInObject(redirectsResultMap)?.let { return it }
        return null
    }

    private fun findLandingPageUrl(
        bigoAd: NativeAd,
        config: NativeLandingPagesConfig?,
    ): String? {
        // Finds the object holding the description text under the Bigo landing-page object type,
        // passing config md or 1.
        val objResult = MapSearchUtils.findFirst(
            AdObjectType.BIGO_NATIVE_LANDING_PAGE_OBJ,
            bigoAd,
            bigoAd.description,
            config?.landingPageData?.md ?: 1
        )

        val fetchedObject = objResult?.parent ?: return null

        findUrlInObject(fetchedObject)?.let { return it }

        return null
    }

    private fun findUrlInObject(obj: Any?): String? {
        return obj?.let {
            UrlCollector.collectUrls(it, 0).firstOrNull()
        }
    }

    /**
     * Returns the value of the first LinkedHashMap hit found from obj, with UNCACHEABLE passed as
     * the object type.
     */
    private fun fetchCachedObject(
        md: Int?,
        obj: Any?,
    ): Any? {
        return ReflectionSearch.findHitScoped(
            AdObjectType.UNCACHEABLE,
            LinkedHashMap::class.java,
            obj,
            md
        )?.value
    }
}
