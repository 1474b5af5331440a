package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

internal class GoogleAdsSdkProvider : AdapterInfo() {

    /**
     * Exposed as a plain field to Java callers.
     */
    @JvmField
    val adSdk: AdSdk = AdSdk.GAM

    /**
     * Enabled only when the Google Mobile Ads class is present at runtime.
     */
    override fun isAdapterEnabled(): Boolean {
        return AdUtils.classExists("com.google.android.gms.ads.MobileAds")
    }

    override fun getAdSdk(): AdSdk {
        return adSdk
    }

    override fun getAdapterVersion(): String {
        return AdMobNetworkAdapter.versionProvider.version()
    }

}
