/*
 * Reports InMobi as an adapter, takes the version from InMobiSdk, and is enabled only when the
 * InMobi SDK class exists.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.inmobi.sdk.InMobiSdk

internal class InMobiAdNetwork : AdapterInfo() {
    override val adSdk = AdSdk.INMOBI

    override val adapterVersion: String get() = InMobiSdk.getVersion()
    override fun isAdapterEnabled(): Boolean = AdUtils.classExists("com.inmobi.sdk.InMobiSdk")

}
