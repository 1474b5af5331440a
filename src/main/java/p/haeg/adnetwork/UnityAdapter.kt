/*
 * Describes the Unity Ads adapter. It is enabled when Unity's BuildConfig class exists, and its
 * version is read from that class's VERSION_NAME field on every access.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.unity3d.ads.BuildConfig

internal class UnityAdapter : AdapterInfo() {
    override val adSdk: AdSdk = AdSdk.UNITY
    override val adapterVersion: String
        get() = AdapterRegistry.getVersionFromField(BuildConfig::class.java, "VERSION_NAME")
    override fun isAdapterEnabled(): Boolean {
        return AdUtils.classExists("com.unity3d.ads.BuildConfig")
    }
}
