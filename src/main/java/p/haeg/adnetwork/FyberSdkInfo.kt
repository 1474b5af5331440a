/*
 * Reports Fyber as the ad SDK, reads the adapter version from the Inneractive ad manager, and
 * counts the adapter as enabled when that class can be found by name.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.fyber.inneractive.sdk.external.InneractiveAdManager

internal class FyberSdkInfo : AdapterInfo() {

    override val adSdk: AdSdk get() {
        return AdSdk.FYBER
    }

    override val adapterVersion: String get() {
        return InneractiveAdManager.getVersion()
    }

    override fun isAdapterEnabled(): Boolean {
        return AdUtils.classExists("com.fyber.inneractive.sdk.external.InneractiveAdManager")
    }
}
