package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

import org.prebid.mobile.core.BuildConfig

class PrebidSdkInfo : AdapterInfo() {

    override val adSdk = AdSdk.PREBID

    override fun isAdapterEnabled(): Boolean {
        // The adapter counts as enabled only when the Prebid BuildConfig class is present.
        return ClassAvailability.classExists("org.prebid.mobile.core.BuildConfig")
    }

    override fun getAdapterVersion(): String {
        // The version is read by reflection rather than by a direct constant reference.
        return AdapterRegistry.readField<String>(
            clazz = BuildConfig::class.java, fieldName = "VERSION"
        )
    }
}
