/*
 * Fills in AdapterInfo for AdSdk.MAX: the version is read from AppLovinSdk.VERSION on each access,
 * and the adapter counts as enabled only when the mediation classes are on the classpath.
 */
package p.haeg.adnetwork

import com.applovin.sdk.AppLovinSdk
import com.mibefen.sdk.engine.AdSdk

/**
 * AppLovin MAX, the mediation that ships inside the AppLovin SDK, so it reports that SDK's version.
 */
class MaxAdapter : AdapterInfo() {

    override val adSdk: AdSdk = AdSdk.MAX

    override val adapterVersion: String
        get() = AppLovinSdk.VERSION

    override fun isAdapterEnabled(): Boolean {
        return AdUtils.classExists("com.applovin.mediation.MaxAd")
    }
}
