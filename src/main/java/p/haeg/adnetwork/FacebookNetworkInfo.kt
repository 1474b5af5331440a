/*
 * Describes one ad SDK to the adapter registry: the version is read from BuildConfig's
 * VERSION_NAME field, and the adapter counts as enabled only when that class exists.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.facebook.ads.BuildConfig

internal class FacebookNetworkInfo : AdapterInfo() {

    override val adSdk = AdSdk.FACEBOOK

    override val adapterVersion: String get() {
        return AdapterRegistry.getVersionFromField(BuildConfig::class.java, "VERSION_NAME")
    }

    override fun isAdapterEnabled(): Boolean {
        return AdUtils.classExists("com.facebook.ads.BuildConfig")
    }
}
