/*
 * Describes the Nimbus adapter: its SDK identity, its version read from the VERSION_NAME field of
 * the Nimbus BuildConfig class, and whether that SDK is present.
 */
package p.haeg.adnetwork

import com.adsbynimbus.core.BuildConfig
import com.mibefen.sdk.engine.AdSdk

class NimbusAdapterInfo : AdapterInfo() {

    override val adSdk = AdSdk.NIMBUS

    override val adapterVersion: String
        get() = AdapterRegistry.getVersionFromField(
            BuildConfig::class.java,
            "VERSION_NAME"
        )

    /**
     * Enabled only when the Nimbus BuildConfig class can be found at runtime.
     */
    override fun isAdapterEnabled(): Boolean
        = AdUtils.classExists("com.adsbynimbus.core.BuildConfig")

}
