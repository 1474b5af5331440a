package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.fyber.inneractive.sdk.external.InneractiveAdManager

internal class FyberSdkInfo : AdapterInfo() {

    override fun getAdSdk(): AdSdk? {
        return AdSdk.FYBER
    }

    override fun getAdapterVersion(): String {
        return InneractiveAdManager.getVersion()
    }

    override fun isAdapterEnabled(): Boolean {
        // Checks by class name so a missing Fyber SDK is detected without loading the class
        // directly.
        return AdUtils.classExists("com.fyber.inneractive.sdk.external.InneractiveAdManager")
    }
}
