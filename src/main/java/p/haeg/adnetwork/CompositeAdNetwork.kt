/*
 * Chooses between two ad-info strategies built from the INMOBI adapter object for this format.
 * primaryStrategy reads the ad view, while fallbackStrategy reads the bid carried in extraData.
 * Both share the lazily resolved format, helper and refId. dispatchAdView routes a view to one of
 * them according to adNetworkParams.isActive.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class CompositeAdNetwork(
    adNetworkParams: AdNetworkParams,
) : CompositeBase(adNetworkParams = adNetworkParams) {

    private val format by lazy { adNetworkParams.mediatorExtraData.adFormat }
    private val inMobiHelper by lazy {
        AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.INMOBI, format) as? AdConfigProvider
    }

    /**
     * Maps the format to its object type; for example, REWARDED gives I2, and any format outside
     * the four listed gets UNCACHEABLE.
     */
    private val refId: AdObjectType by lazy {
        when (format) {
            AdFormat.BANNER -> AdObjectType.N2
            AdFormat.INTERSTITIAL -> AdObjectType.D2
            AdFormat.REWARDED -> AdObjectType.I2
            AdFormat.NATIVE -> AdObjectType.L2
            else -> AdObjectType.UNCACHEABLE
        }
    }

    val primaryStrategy: BaseAdInfo<Any> =
        InMobiAdData(
            inMobiHelper,
            adNetworkParams.mediatorExtraData.sdk,
            format,
            refId
        )
    val fallbackStrategy: BaseAdInfo<Any> =
        AdMarkupParser2(inMobiHelper, adNetworkParams.mediatorExtraData.sdk, format)

    // An active holder carries a bid, read by the fallback strategy; otherwise the primary one reads the ad.
    override fun createBidAdapter() = fallbackStrategy

    override fun createStandardAdapter() = primaryStrategy

    open fun dispatchAdView(adView: WeakReference<Any>) {
        // When active, the passed view is ignored and extraData is wrapped in a new weak reference
        // instead.
        if (adNetworkParams.isActive) {
            fallbackStrategy?.setAdView(
                WeakReference(adNetworkParams.extraData)
            ) ?: return
        } else {
            primaryStrategy?.setAdView(adView)
        }
    }
}
