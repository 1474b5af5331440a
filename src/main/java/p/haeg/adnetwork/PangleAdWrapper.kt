/*
 * Wraps a Pangle ad for mediation. Unit id, creative id, size and mediator come from the mediator
 * info, while name, format and view handling go through the metadata extractor. For banners, a
 * PAGBannerAd is unwrapped to its bannerView before it is given to the extractor or returned as a
 * view group. That unwrapping happens only when the PAGBannerAd class can be loaded.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import java.lang.ref.WeakReference

class PangleAdWrapper(
    private val mediatorExtraData: AdInstanceInfo,
    private val nativeFormatClass: AdType2,
    private val adFormat: AdFormat,
    val metaDataExtractor: BaseAdInfo<Any>,
    classNameList: List<String>?,
    eventBus: EventBus
) : MediatedAd, AdWrapperBase(classNameList, eventBus) {


    /**
     * The placement id stands in when the mediator info has no ad unit id.
     */
    override val adUnitId: String?
        get() = mediatorExtraData.adUnitId ?: mediatorExtraData.placementId

    /**
     * Banner, interstitial and rewarded use the extractor's ref data; every other format gets the
     * native format class passed in.
     */
    override fun getAdUnitConfig(): AdType2? =
        when (adFormat) {
            AdFormat.BANNER, AdFormat.INTERSTITIAL, AdFormat.REWARDED -> metaDataExtractor.getRefData()
            else -> nativeFormatClass
        }

    override fun getCreativeId(): String? =
        mediatorExtraData.getCreativeId()

    /**
     * The size always falls back to BANNER defaults, whatever adFormat is.
     */
    override val adSize: AdDimensions
        get() = mediatorExtraData.getSizeInfoOrDefault(AdFormat.BANNER)

    override val mediatorSdk: AdSdk
        get() = mediatorExtraData.mediatorSdk

    val adType: CreativeType?
        get() = metaDataExtractor.getFormat()

    val nativeView: String?
        get() = null

    val mediaMetaTag: String?
        get() = null

    val extraInfo: Any?
        get() = null

    val bannerView: String?
        get() = null

    override fun getAdSource(objectToSearch: Any?): String {
        return metaDataExtractor.getName().orEmpty()
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.PANGLE
    }

    override fun getAdViewWrapper(): AdViewWrapper2<Any> = metaDataExtractor

    override fun release() {
        metaDataExtractor.destroy()
    }

    /**
     * Note the crossover: destroy releases the extractor after the base cleanup, while release
     * destroys it.
     */
    override fun destroy() {
        super<AdWrapperBase>.destroy()
        metaDataExtractor.release()
    }

    /**
     * A ViewGroup ad ref is returned as is. A banner PAGBannerAd yields its bannerView only if
     * that is a ViewGroup. Anything else gives null.
     */
    override fun getAdViewGroup(): ViewGroup? =
        if (mediatorExtraData.getAdRef() is ViewGroup) {
            mediatorExtraData.getAdRef() as ViewGroup
        } else if (adFormat == AdFormat.BANNER && isPangleBannerView(mediatorExtraData.getAdRef())) {
            (mediatorExtraData.getAdRef() as PAGBannerAd).bannerView as? ViewGroup
        } else {
            null
        }

    /**
     * Synchronized so that concurrent load callbacks set the extractor's view one at a time. A
     * null view, or a banner whose bannerView is null, leaves the extractor unchanged.
     */
    @Synchronized
    override fun onAdLoaded(view: Any?) {
        var adView = view
        if (adFormat == AdFormat.BANNER && isPangleBannerView(view)) {
            adView = (view as PAGBannerAd).bannerView
        }

        adView?.let { metaDataExtractor.setAdView(WeakReference(it)) }
    }
    /**
     * The loadability check comes first, so the PAGBannerAd type test is skipped when that class
     * is absent.
     */
    fun isPangleBannerView(data: Any?): Boolean {
        return AdUtils.isClassLoadable(CLASS_BANNER_PAG) && data is PAGBannerAd
    }

    companion object {
        private const val CLASS_BANNER_PAG = "com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd"
    }
}
