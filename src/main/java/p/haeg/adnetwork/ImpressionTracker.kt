/*
 * Holds an ad's tag and the filter data parsed from it. setAdView extracts the tag from the view
 * by a JSON search driven by the config's jsonConfig, then setTag parses it into adData, which
 * getNetworkInfo returns. setAdView stops once a non-blank tag is held, setTag stops once adData
 * is non-null, and release clears both.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class ImpressionTracker(
    private val config: AdNetworkBaseConfig?,
    private val mediationSdk: AdSdk,
    private val adFormat: AdFormat,
    private val refId: AdObjectType
) : BaseAdInfo<Any>() {
    var adTag: String? = null

    override fun getNetworkInfo(): AdFilterData? {
            return adData
        }

    override fun setAdView(adView: WeakReference<Any>) {
        // With no config nothing happens, a cleared view reference returns early, and with no
        // jsonConfig setTag still runs with the current tag.
        if (!adTag.isNullOrBlank()) return
        if (config != null) {
            val view = adView.get() ?: return
            val details = config.jsonConfig
            if (details != null) {
                adTag = AdDataParser.findJson(
                    refId,
                    view,
                    details.me,
                    details.keys,
                    details.getActualMd(mediationSdk, adFormat)
                )?.optString(
                    details.value
                )
            }
            setTag(adTag)
        }
    }

    var adData: AdFilterData? = null

    override fun setTag(tag: String?) {
        if (adData != null) return
        super.setTag(tag)
        adData = AdTagParser.parseAdTag(tag)
    }

    override fun getName(): String {
        return ""
    }

    override fun getSdkVersion(): String? {
        return adTag
    }

    override fun getData(): Nothing? {
        return null
    }

    override fun destroy() {}

    override fun release() {
        adTag = null
        adData = null
    }
}
