/*
 * Describes the Bigo Ads SDK to the registry: its AdSdk, its version from BigoAdSdk, and whether
 * its main class is present.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import sg.bigo.ads.BigoAdSdk

class BigoAdapter : AdapterInfo() {

    override val adSdk: AdSdk = AdSdk.BIGO_ADS

    override val adapterVersion: String
        get() = BigoAdSdk.getSDKVersionName()

    override fun isAdapterEnabled(): Boolean {
        // Looks the class up by name, so it needs no direct reference to BigoAdSdk as
        // adapterVersion has.
        return AdUtils.classExists("sg.bigo.ads.BigoAdSdk")
    }

}
