/*
 * Reports AppLovin as the adapter's SDK, enabled only when the AppLovin SDK class exists, with
 * that SDK's version as the adapter version.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.applovin.sdk.AppLovinSdk

class AppLovinSdkAdapter : AdapterInfo() {

    override val adSdk: AdSdk = AdSdk.APPLOVIN

    override val adapterVersion: String
        get() = sdkVersion()

    override fun isAdapterEnabled(): Boolean {
        return AdUtils.classExists("com.applovin.sdk.AppLovinSdk")
    }

    companion object {
        fun sdkVersion(): String = AppLovinSdk.VERSION
    }

}
