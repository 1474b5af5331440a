/*
 * Describes the GAM adapter, which counts as enabled only when the MobileAds class exists, and
 * takes its version from AdMobNetworkAdapter.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

internal class GoogleAdsSdkProvider : AdapterInfo() {

    override val adSdk: AdSdk = AdSdk.GAM

    override fun isAdapterEnabled(): Boolean {
        return AdUtils.classExists("com.google.android.gms.ads.MobileAds")
    }

    override val adapterVersion: String
        get() = AdMobNetworkAdapter.getVersion()

}
