/*
 * Describes the XMediator adapter, which is enabled only when the XMediator core's BuildConfig
 * class is present.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

class XMediatorSdk : AdapterInfo() {

    override val adSdk = AdSdk.XMEDIATOR

    override val adapterVersion
        get() = "1.3.0"

    override fun isAdapterEnabled() =
        AdUtils.classExists("com.etermax.xmediator.core.BuildConfig")
}
