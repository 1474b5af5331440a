/*
 * Wraps an AdMob ad view and answers source, unit id, size and creative id from the metadata
 * extractor and the mediator info. getAdSource asks the extractor for a tag in the chosen search
 * target and otherwise falls back to the ad unit id that the mediator info gives for this SDK.
 * onAdLoaded hands the stored view reference to the extractor. destroy drops the extractor and
 * clears the mediator info.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdmobAdWrapper(
    adView: Any?,
    classNames: List<String>?,
    eventBus: EventBus?,
    private val adFormat: AdFormat,
    private var mediatorExtraData: AdInstanceInfo,
    var metaDataExtractor: BaseAdInfo<Any>?
) : AdWrapperBase(classNames, eventBus) {
    init {
        setAdView(WeakReference(adView))
    }

    /**
     * An empty tag from the extractor counts as not found, so the mediator lookup runs; if that
     * also gives null, the result is "".
     */
    override fun getAdSource(objectToSearch: Any?): String {
        var nameFound: String? = null
        metaDataExtractor?.findTagIn(resolveSearchTarget(objectToSearch))?.let {
            if (it.isNotEmpty()) {
                nameFound = it
            }
        }

        if (nameFound == null) {
            val postBid = mediatorExtraData.getAdUnitIdForSdk(mediatorSdk, getAdSdk())
            nameFound = postBid
        }
        return nameFound ?: ""
    }

    /**
     * With LevelPlay, IronSource or MAX as mediator, the passed object wins over the stored view;
     * with any other mediator the stored view wins. The second choice is used only when the first
     * is null.
     */
    fun resolveSearchTarget(objectToSearch: Any?): Any? {
        return if (mediatorExtraData.mediatorSdk == AdSdk.LEVELPLAY
            || mediatorExtraData.mediatorSdk == AdSdk.IRONSOURCE
            || mediatorExtraData.mediatorSdk == AdSdk.MAX
        ) {
            objectToSearch ?: getAdView()
        } else {
            getAdView() ?: objectToSearch
        }
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.ADMOB
    }

    fun closeAd() {
        metaDataExtractor?.destroy()
    }

    // Google ads keep their ad unit as the info's placement until a network's id is known.
    override val adUnitId: String
        get() = mediatorExtraData.adUnitId ?: mediatorExtraData.placementId

    val mediaMetaTag: String?
        get() = metaDataExtractor?.getSdkVersion()

    override fun getCreativeId(): String =
        mediatorExtraData.getCreativeId()

    override val adSize: AdDimensions
        get() = mediatorExtraData.getSizeInfoOrDefault(adFormat)

    override val mediatorSdk: AdSdk
        get() = mediatorExtraData.mediatorSdk

    val nativeView: String?
        get() = null

    val bannerView: String?
        get() = null

    /**
     * Nothing happens when no view reference is held, and the data argument is never read.
     */
    override fun onAdLoaded(data: Any?) {
        getAdViewRef()?.let {
            metaDataExtractor?.setAdView(it)
        }
    }

    /**
     * Base cleanup runs first; afterwards the getters that read the mediator info see the cleared
     * info, and the extractor-backed calls become no-ops.
     */
    override fun destroy() {
        super.destroy()
        metaDataExtractor = null
        mediatorExtraData.clear()
    }
}
