/*
 * Reports the myTarget SDK as an adapter, enabled when MyTargetVersion can be found, with its
 * version read from that class's VERSION field.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.my.target.common.MyTargetVersion

internal class MyTargetSdkInfo : AdapterInfo() {
    override val adSdk: AdSdk = AdSdk.MYTARGET

    override fun isAdapterEnabled(): Boolean {
        return AdUtils.classExists(VERSION_HELPER_CLASS)
    }

    override val adapterVersion: String get() {
        return AdapterRegistry.getVersionFromField(MyTargetVersion::class.java, "VERSION")
    }

    companion object {
        const val VERSION_HELPER_CLASS = "com.my.target.common.MyTargetVersion"
    }
}
