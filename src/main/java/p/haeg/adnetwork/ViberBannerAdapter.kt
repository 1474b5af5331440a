/*
 * Builds a banner adapter from the winning bid that the VIBER_EXCHANGE protocol reports for this
 * ad unit. The bid is fetched once, in init. createAdapter and createAdObject both read it until
 * release drops it.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties
import com.mibefen.sdk.adapter.AdQualityAdNetworkProtocol
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

class ViberBannerAdapter(
    private val adNetworkParams: AdNetworkParams
) : BaseAdapter() {

    private var adProperties: AdQualityAdNetworkProperties? = null

    init {
        // Unit stands in when the mediator supplied no ad object
        val adObject = adNetworkParams.mediatorExtraData.adRef ?: Unit
        // A missing protocol gives null and leaves adProperties null, but an object of another
        // type makes the cast throw.
        val instance = (AdSdkManager.instance.adNetworkProtocols[AdSdk.VIBER_EXCHANGE] as AdQualityAdNetworkProtocol?)
        adProperties = instance?.getWinningBid(
            adNetworkParams.mediatorExtraData.adUnitId,
            AdFormat.BANNER,
            adObject
        )
    }

    override fun getParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createAdapter(): AdController? {
        adProperties?.let {
            // An unknown content type gives no adapter, and so does a missing bid.
            if (it.contentType == AdDataType.UNKNOWN) return null
            return AdNetworkAdapterFactory2(it).create(adNetworkParams)
        } ?: return null
    }

    override fun createLoader(): Nothing? {
        return null
    }

    override fun release() {
        super.release()
        // Once released, createAdObject and createAdapter both return null.
        adProperties = null
    }

    override fun createAdObject(): WebView? {
        // Gives the bid's WebView, or null when there is no bid.
        return adProperties?.webViewRef
    }
}
