/*
 * Reports the Mintegral SDK as an adapter, enabled when MBConfiguration can be found. Its version
 * is read from that class's SDK_VERSION field through one shared VersionHelper.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mbridge.msdk.out.MBConfiguration

internal class MintegralSdkInfo : AdapterInfo() {
    override val adSdk: AdSdk = AdSdk.MINTEGRAL

    override fun isAdapterEnabled(): Boolean {
        return AdUtils.classExists(VersionHelper.VERSION_HELPER_CLASS)
    }

    override val adapterVersion: String get() {
        return versionHelper.getSdkVersion()
    }

    private class VersionHelper {
        // The version may come with a prefix separated by "_"
        fun getSdkVersion(): String {
            return try {
                val version = AdapterRegistry.getVersionFromField(MBConfiguration::class.java, "SDK_VERSION")
                // A version with an underscore yields the part after the first underscore, so
                // "x_1.2" gives "1.2"; a version without one is returned as is.
                version.takeIf { !it.contains("_") } ?: version.split("_")[1]
            } catch (ignore: Exception) {
                MibeFenLog.ignore(ignore)
                "0"
            }
        }
        companion object {
            const val VERSION_HELPER_CLASS = "com.mbridge.msdk.out.MBConfiguration"
        }
    }

    companion object {
        private val versionHelper = VersionHelper()
    }
}
