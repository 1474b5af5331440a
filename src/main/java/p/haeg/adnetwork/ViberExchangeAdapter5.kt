package p.haeg.adnetwork

import com.mibefen.sdk.adapter.AdQualityAdNetworkProtocol
import com.mibefen.sdk.engine.AdSdk

internal class ViberExchangeAdapter5 : AdapterInfo() {
    override fun getAdSdk(): AdSdk {
        return AdSdk.VIBER_EXCHANGE
    }

    override fun getAdapterVersion(): String {
        // Empty string when no protocol is registered for this SDK.
        return (AdSdkManager.instance.getAdNetworkProtocols()[getAdSdk()] as AdQualityAdNetworkProtocol?)?.adNetworkVersion
            ?: ""
    }

    override fun isAdapterEnabled(): Boolean {
        // Enabled only when the MibeFen VX adapter class is on the classpath.
        return AdUtils.classExists("com.mibefen.adapter.vx.MibeFenVXAdapter")
    }
}
