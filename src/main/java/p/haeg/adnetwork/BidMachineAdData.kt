/*
 * Extracts the creative id, creative type and ad markup from a BidMachineAd held by a weak
 * reference. setAdView reads the id and format from the auction result and stops there for
 * banners. For other formats it looks for markup first through MapSearchUtils with the configured
 * key. If that finds nothing, it reflectively pulls the protobuf Ad and AdExtension out of the ad
 * object. A leading XML declaration in the markup selects VAST over MRAID, and the getters then
 * report the collected state.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import com.explorestack.protobuf.adcom.Ad
import io.bidmachine.BidMachineAd
import io.bidmachine.CreativeFormat
import io.bidmachine.protobuf.AdExtension
import io.bidmachine.protobuf.rendering.Rendering
import java.lang.ref.WeakReference

internal class BidMachineAdData(
    private val adFormat: AdFormat,
    private val config: AdNetworkConfig5
) : BaseAdInfo<Any>() {
    /**
     * Stays empty until an id is found; once it is non-blank, later setAdView calls return at
     * once.
     */
    private var creativeId: String = ""
    private var markup: String? = null
    /**
     * These defaults stay unless the auction reports a Video format or the markup starts with an
     * XML declaration.
     */
    private var creativeType: CreativeType = CreativeType.HTML
    private var adDataType: AdDataType = AdDataType.MRAID


    override fun setAdView(adView: WeakReference<Any>) {
        if (creativeId.isNotBlank()) {
            return
        }

        // Checked before the cast so that BidMachineAd is only referenced when that class can be
        // loaded.
        if (AdUtils.isClassLoadable(ADV_CLASS_PATH)) {
            // A cleared reference or an object of another type ends the call with nothing set.
            val adObj = adView.get() as? BidMachineAd<*, *, *, *, *, *> ?: return
            updateCreativeType(adObj)

            // A missing auction result leaves the id blank, so a later setAdView call searches
            // again.
            creativeId = adObj.auctionResult?.creativeId ?: ""

            // Banners need only the id and type, so the markup lookup is skipped for them.
            if (adFormat == AdFormat.BANNER) {
                return
            }

            var found = false
            try {
                // Searches the ad object using the configured key and md values; a hit is expected
                // to be a map that holds the markup under that same key.
                val adMarkup = MapSearchUtils.findFirst(
                    AdObjectType.UNCACHEABLE,
                    adObj,
                    config.data.key,
                    config.data.md
                )
                val markupValue = adMarkup?.result
                if (markupValue != null) {
                    val data = markupValue as? Map<*, *>

                    markup = data?.get(config.data.key) as? String
                    if (markup != null) {
                        // Markup that starts with an XML declaration is treated as VAST; any other
                        // markup keeps the MRAID default.
                        if (markup?.startsWith("<?xml") == true) {
                            adDataType = AdDataType.VAST
                        }
                        found = true
                    }
                }

                // Falls back to the protobuf path when the map search produced no string markup.
                if (!found) {
                    extractVastMarkup(adObj)
                }
            } catch (ignore: Exception) {
                // Any failure is logged, and fields that were already set keep their values.
                MibeFenLog.ignore(ignore)
            }
        }
    }

    /**
     * Reflectively finds the protobuf Ad inside the ad object and the AdExtension inside that Ad,
     * then re-parses the extension from its bytes to read the rendering phases.
     */
    fun extractVastMarkup(adObj: Any) {
        try {
            if (AdUtils.isClassLoadable(BM_AD_CLASS) && AdUtils.isClassLoadable(BM_AD_EXTENSION_CLASS)) {
                val ad = ReflectionSearch.findInstanceCached(
                    AdObjectType.BID_MACHINE_PROTOBUF_AD,
                    Ad::class.java,
                    adObj,
                    2
                )

                val adExtension = ReflectionSearch.findInstanceCached(
                    AdObjectType.BID_MACHINE_PROTOBUF_AD_EXTENSION,
                    AdExtension::class.java,
                    ad, 1
                )

                // The markup sits in the first ad component of an "mraid" rendering phase
                AdExtension.parseFrom(adExtension?.toByteArray())?.let { ex ->
                    val phasesList = ex.renderingConfiguration?.phasesList
                    // Only the first ad component of each phase is checked; when several are named
                    // mraid, the source of the last one is kept.
                    phasesList?.forEach { phase ->
                        val component = phase?.adsList?.let {
                            it[0]
                        }
                        if (component?.name == "mraid") {
                            markup = component.source
                        }
                    }

                }

                // The type is set only when markup exists; unlike setAdView, non-XML markup here
                // resets the type to MRAID explicitly.
                markup?.let {
                    adDataType = if (it.startsWith("<?xml")) {
                        AdDataType.VAST
                    } else {
                        AdDataType.MRAID
                    }
                }
            }
        } catch (ignore: Exception) {
            MibeFenLog.ignore(ignore)
        }
    }

    override fun getData(): Any? {
        return null
    }

    /**
     * Returns the extracted markup, which is null for banners, before extraction and after
     * release.
     */
    override fun getSdkVersion(): String? {
        return markup
    }

    override fun getFormat(): CreativeType {
        return creativeType
    }

    /**
     * Reports the creative id, which is blank if none was found.
     */
    override fun getName(): String {
        return creativeId
    }

    /**
     * Only the markup is cleared; the creative id stays, so setAdView will not search again.
     */
    override fun release() {
        markup = null
    }

    override fun destroy() {}

    /**
     * True only after markup starting with an XML declaration has been seen.
     */
    fun isVast(): Boolean {
        return adDataType == AdDataType.VAST
    }

    /**
     * Switches the type to VIDEO only for the Video creative format; any other format leaves the
     * current value.
     */
    fun updateCreativeType(adObj: BidMachineAd<*, *, *, *, *, *>) {
        if (AdUtils.isClassLoadable(CREATIVE_FORMAT_CLASS)) {
            adObj.auctionResult?.creativeFormat?.let {
                if (it == CreativeFormat.Video) {
                    creativeType = CreativeType.VIDEO
                }
            }
        }
    }

    /**
     * Fully qualified names used for class-presence checks before the matching SDK types are
     * touched.
     */
    companion object {
        private const val ADV_CLASS_PATH = "io.bidmachine.BidMachineAd"
        private const val BM_AD_CLASS = "com.explorestack.protobuf.adcom.Ad"
        private const val BM_AD_EXTENSION_CLASS = "io.bidmachine.protobuf.AdExtension"
        private const val CREATIVE_FORMAT_CLASS = "io.bidmachine.CreativeFormat"
    }
}
