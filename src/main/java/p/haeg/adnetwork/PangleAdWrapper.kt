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
    override val metaDataExtractor: BaseAdInfo<Any>,
    classNameList: List<String>?,
    eventBus: EventBus
) : MediatedAd, AdWrapperBase(classNameList, eventBus) {


    override val adUnitId: String
        get() = mediatorExtraData.adUnitId

    /**
     * For banner, interstitial and rewarded formats the type comes from the extractor; other
     * formats fall back to the type given in the constructor.
     */
    override val adUnitConfig: AdType2
        get() = when (adFormat) {
            AdFormat.BANNER, AdFormat.INTERSTITIAL, AdFormat.REWARDED -> metaDataExtractor.getNativeFormatClass()
            else -> nativeFormatClass
        }

    override fun getCreativeId(): String =
        mediatorExtraData.getCreativeId()

    /**
     * The size is always read as a banner size, whatever adFormat is.
     */
    override val adSize: AdDimensions
        get() = mediatorExtraData.getAdSize(AdFormat.BANNER)

    override val mediatorSdk: AdSdk
        get() = mediatorExtraData.mediatorSdk

    override var adObject: CreativeType? = null
        get() = metaDataExtractor.getFormat()

    override val nativeView: String?
        get() = null

    override val mediaMetaTag: String?
        get() = null

    override val extraInfo: Any?
        get() = null

    override val bannerView: String?
        get() = null

    override fun getAdSource(objectToSearch: Any?): String {
        // The argument is ignored; the name comes from the extractor.
        return metaDataExtractor.getName()
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.PANGLE
    }

    override fun closeAd() {
        metaDataExtractor.close()
    }

    override fun onDestroy() {
        // The base cleanup runs before the extractor is released.
        super.onDestroy()
        metaDataExtractor.release()
    }

    override val adViewGroup: ViewGroup?
        get() = if (mediatorExtraData.getAdRef() is ViewGroup) {
            mediatorExtraData.getAdRef() as ViewGroup
        } else if (adFormat == AdFormat.BANNER && isPangleBannerView(mediatorExtraData.getAdRef())) {
            (mediatorExtraData.getAdRef() as PAGBannerAd).bannerView as? ViewGroup
        } else {
            null
        }

    /**
     * Synchronized so that concurrent load callbacks hand tags to the extractor one at a time.
     */
    @Synchronized
    override fun onAdLoaded(view: Any?) {
        var adView = view
        if (adFormat == AdFormat.BANNER && isPangleBannerView(view)) {
            adView = (view as PAGBannerAd).bannerView
        }

        metaDataExtractor.findTagIn(WeakReference(adView))
    }
    fun isPangleBannerView(data: Any?): Boolean {
        // The loadability check comes first, so the type test is skipped when the Pangle class is
        // absent.
        return AdUtils.isClassLoadable(CLASS_BANNER_PAG) && data is PAGBannerAd
    }

    companion object {
        private const val CLASS_BANNER_PAG = "com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd"
    }
}
