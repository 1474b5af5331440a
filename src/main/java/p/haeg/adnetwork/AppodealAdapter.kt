/*
 * Describes the Appodeal adapter, enabled only when Appodeal's main class exists, with a fixed
 * version "0".
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

internal class AppodealAdapter : AdapterInfo() {
    override val adSdk = AdSdk.APPODEAL
    override fun isAdapterEnabled(): Boolean = AdUtils.classExists("com.appodeal.ads.Appodeal")
    override val adapterVersion: String get() = "0"
}
