package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.inmobi.sdk.InMobiSdk

internal class InMobiAdNetwork : AdapterInfo() {
    private val adSdk = AdSdk.INMOBI

    override fun getAdapterVersion(): String? = InMobiSdk.getVersion()
    /**
     * Enabled only when the InMobi SDK class can be found at runtime.
     */
    override fun isAdapterEnabled(): Boolean = AdUtils.classExists("com.inmobi.sdk.InMobiSdk")
    override fun getAdSdk(): AdSdk = adSdk

}
