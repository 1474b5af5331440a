/*
 * Reports Prebid adapter info: the adapter counts as enabled when Prebid's BuildConfig class
 * exists, and its version is read from that class's VERSION field through AdapterRegistry.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

import org.prebid.mobile.core.BuildConfig

class PrebidSdkInfo : AdapterInfo() {

    override val adSdk = AdSdk.PREBID

    override fun isAdapterEnabled(): Boolean {
        return AdUtils.classExists("org.prebid.mobile.core.BuildConfig")
    }

    override val adapterVersion: String get() {
        return AdapterRegistry.getVersionFromField(
            clazz = BuildConfig::class.java, fieldNameOfVersion = "VERSION"
        )
    }
}
