package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.pubmatic.sdk.common.OpenWrapSDK

internal class OpenWrapAdapter : AdapterInfo() {

    override fun getAdSdk() = AdSdk.OPEN_WRAP_DFP

    override fun getAdapterVersion(): String = OpenWrapSDK.getVersion()

    /**
     * Enabled only when the OpenWrap SDK class is present at runtime, avoiding calls to getVersion
     * without the SDK.
     */
    override fun isAdapterEnabled() =
        AdUtils.classExists("com.pubmatic.sdk.common.OpenWrapSDK")
}
