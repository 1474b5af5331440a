/*
 * Holds the creative found inside a Yandex BannerAdView and exposes it through BaseAdInfo.
 * setAdView fills the state only while data is null. It first searches for structured data with
 * config.internalData and parses it into an HTML tag, a media type, JSON and a creative id. If
 * that leaves data null, it falls back to config.data and stores the found string as HTML. getData
 * returns htmlData for HTML creatives and data otherwise. release clears these fields but keeps
 * markup.
 */
package p.haeg.adnetwork

import com.yandex.mobile.ads.banner.BannerAdView
import java.lang.ref.WeakReference

class YandexBannerAdHolder(val config: BannerAdConfig2?) : NativeResponseParser,
    BaseAdInfo<Any>() {
    private var data: Any? = null
    var htmlData: String? = null
    private var markup = ""
    var adType: CreativeType = CreativeType.UNKNOWN
    fun parseMarkup(tag: String, config: BannerAdConfig2): YandexExtractionResult {
        return NativeResponseParser.Defaults.parseNativeAd(this, tag, config)
    }

    override fun getFormat(): CreativeType {
        return adType
    }

    override fun getName(): String {
        return markup
    }

    override fun getRefData(): AdType2? {
        // Only NORMAL creatives report a native banner type.
        return if(adType == CreativeType.NORMAL) AdType2.NATIVE_BANNER_AD else null
    }

    override fun getData(): Any? {
        return if (isHtml) htmlData else data
    }

    override fun release() {
        data = null
        htmlData = null
        adType = CreativeType.UNKNOWN
    }

    val isHtml: Boolean
        get() = adType == CreativeType.HTML

    override fun setAdView(adView: WeakReference<Any>) {
        // The null check on data means extraction runs once, until release clears it.
        if (data == null && AdUtils.isClassLoadable("com.yandex.mobile.ads.banner.BannerAdView")) {
            (adView.get() as? BannerAdView)?.let { adViewNotNull ->
                config?.run {
                    internalData?.let { internalData ->
                        MapSearchUtils.findFirst(
                            AdObjectType.YANDEX_BANNER_STRUCTURE_DATA,
                            adViewNotNull,
                            internalData.key,
                            internalData.md
                        )?.result?.let { structureData ->
                            parseMarkup(structureData, this).run {
                                htmlData = tag
                                adType = adMediaType ?: CreativeType.UNKNOWN
                                // The qualifier is needed because inside config.run a bare data
                                // would mean the config's data rather than the holder's.
                                this@YandexBannerAdHolder.data = json
                                markup = creativeId ?: ""
                            }
                        }
                    }
                }

                // Runs when the structured parse found nothing or returned a null json.
                if (data == null) {
                    config?.data?.let { data ->
                        // Keeps the HTML value in htmlData; data only marks that it exists
                        this.data = MapSearchUtils.findFirst(
                            AdObjectType.YANDEX_BANNER_DATA,
                            adViewNotNull,
                            data.key,
                            data.md
                        )?.result?.let {
                            htmlData = it
                            // The block ends in an assignment, so it yields Unit, and that is the
                            // value data receives when a match is found.
                            adType = CreativeType.HTML
                        }
                    }
                }
            }
        }
    }

    override fun destroy() {

    }
}
