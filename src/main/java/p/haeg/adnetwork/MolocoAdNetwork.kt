/*
 * Reports the MOLOCO adapter as enabled when its BuildConfig class exists, and reads the SDK
 * version from that class's SDK_VERSION_NAME field through AdapterRegistry.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.AdUtils.classExists
import com.mibefen.sdk.engine.AdSdk
import com.moloco.sdk.BuildConfig

internal class MolocoAdNetwork: AdapterInfo() {

    override val adapterVersion: String get() {
        return AdapterRegistry.getVersionFromField(
            clazz = BuildConfig::class.java,
            fieldNameOfVersion = "SDK_VERSION_NAME"
        )
    }

    override fun isAdapterEnabled(): Boolean {
        return classExists("com.moloco.sdk.BuildConfig")
    }

    override val adSdk: AdSdk get() = AdSdk.MOLOCO
}
