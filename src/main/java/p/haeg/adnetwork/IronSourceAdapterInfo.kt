/*
 * Reports IronSource adapter info: its SDK id, the version read from IronSourceUtils on each
 * access, and enablement by whether that class exists.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.ironsource.mediationsdk.utils.IronSourceUtils

class IronSourceAdapterInfo : AdapterInfo() {
    override val adSdk = AdSdk.IRONSOURCE
    override val adapterVersion: String get() = IronSourceUtils.getSDKVersion()
    override fun isAdapterEnabled(): Boolean
        = AdUtils.classExists("com.ironsource.mediationsdk.utils.IronSourceUtils")
}
