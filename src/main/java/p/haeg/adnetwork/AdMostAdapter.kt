/*
 * Describes the AdMost SDK as an adapter, taking its version from the AdMost singleton and its
 * enablement from a runtime class check.
 */
package p.haeg.adnetwork

import admost.sdk.base.AdMost
import com.mibefen.sdk.engine.AdSdk

class AdMostAdapter : AdapterInfo() {

    override val adSdk: AdSdk = AdSdk.ADMOST

    override val adapterVersion: String
        get() {
            return AdMost.getInstance().version
        }

    override fun isAdapterEnabled(): Boolean
        = AdUtils.classExists("admost.sdk.base.AdMost_")
}
