/*
 * Describes the Pangle adapter: its SDK value, a version read from the VERSION_NAME field of
 * Pangle's BuildConfig, and enablement that holds only when that BuildConfig class exists.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.bytedance.sdk.openadsdk.BuildConfig

internal class PangleNetwork : AdapterInfo()  {
    override val adSdk: AdSdk
        get() = AdSdk.PANGLE

    /**
     * A getter, so the version is read again on each access.
     */
    override val adapterVersion: String get() =
        AdapterRegistry.instance.getVersionFromField(
            BuildConfig::class.java,
            "VERSION_NAME"
        )

    override fun isAdapterEnabled(): Boolean =
        AdUtils.classExists("com.bytedance.sdk.openadsdk.BuildConfig")
}
