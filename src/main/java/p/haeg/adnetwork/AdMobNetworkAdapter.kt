/*
 * Reports the AdMob SDK to the engine. The adapter counts as enabled only when the MobileAds class
 * is loadable, and its version comes from the companion object.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.google.android.gms.ads.MobileAds

class AdMobNetworkAdapter : AdapterInfo() {

    override val adSdk: AdSdk = AdSdk.ADMOB

    override val adapterVersion: String get() = getVersion()

    override fun isAdapterEnabled(): Boolean = AdUtils.classExists("com.google.android.gms.ads.MobileAds")

    companion object AdMobVersionProvider {

        fun getVersion(): String {
            if (AdUtils.classExists("com.google.android.gms.ads.VersionInfo")) {
                return MobileAds.getVersion().toString()
            }
            // Returned without calling MobileAds when the VersionInfo class is not loadable.
            return "23.6.0"
        }
    }
}
