package p.haeg.adnetwork

import com.mibefen.sdk.adapter.AdQualityAdNetworkProtocol
import com.mibefen.sdk.engine.AdSdk

internal class ViberExchangeAdapter5 : AdapterInfo() {
    override val adSdk: AdSdk get() {
        return AdSdk.VIBER_EXCHANGE
    }

    override val adapterVersion: String get() {
        // Empty string when no protocol is registered for this SDK.
        return (AdSdkManager.instance.adNetworkProtocols[adSdk] as AdQualityAdNetworkProtocol?)?.getAdNetworkVersion()
            ?: ""
    }

    override fun isAdapterEnabled(): Boolean {
        // Enabled only when the MibeFen VX adapter class is on the classpath.
        return AdUtils.classExists("com.mibefen.adapter.vx.MibeFenVXAdapter")
    }
}
