package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

internal class AppodealAdapter : AdapterInfo() {
    override val sdk = AdSdk.APPODEAL
    /**
     * Enabled only when the Appodeal SDK class is present at runtime.
     */
    override val isAdapterEnabled: Boolean get() = AdUtils.classExists("com.appodeal.ads.Appodeal")
    override val adapterVersion: String get() = "0"
}
