package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

class XMediatorSdk : AdapterInfo() {

    override val adSdk = AdSdk.XMEDIATOR

    override val adapterVersion
        get() = "1.3.0"

    override val isAdapterEnabled
        get() = AdUtils.classExists("com.etermax.xmediator.core.BuildConfig")
}
