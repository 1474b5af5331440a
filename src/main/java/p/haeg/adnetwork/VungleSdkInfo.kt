/*
 * Reports AdSdk.VUNGLE as this adapter's SDK and takes its version from Vungle's BuildConfig
 * VERSION_NAME. The adapter counts as enabled only when com.vungle.ads.VungleAds exists.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.vungle.ads.BuildConfig

class VungleSdkInfo : AdapterInfo() {

    @JvmField
    val sdk: AdSdk = AdSdk.VUNGLE

    override val adSdk: AdSdk get() = sdk

    override val adapterVersion: String get() {
        return AdapterRegistry.getVersionFromField(BuildConfig::class.java, "VERSION_NAME")
    }

    override fun isAdapterEnabled(): Boolean = AdUtils.classExists("com.vungle.ads.VungleAds")
}
