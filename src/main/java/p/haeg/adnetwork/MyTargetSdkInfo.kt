package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.my.target.common.MyTargetVersion

internal class MyTargetSdkInfo : AdapterInfo() {
    override val sdk: AdSdk = AdSdk.MYTARGET

    /**
     * The adapter is enabled only when the MyTarget version class is on the classpath.
     */
    override fun isAdapterEnabled(): Boolean {
        return AdUtils.classExists(VERSION_HELPER_CLASS)
    }

    override fun getAdapterVersion(): String {
        return StaticFieldReader.readStaticString(MyTargetVersion::class.java, "VERSION")
    }

    companion object {
        const val VERSION_HELPER_CLASS = "com.my.target.common.MyTargetVersion"
    }
}
