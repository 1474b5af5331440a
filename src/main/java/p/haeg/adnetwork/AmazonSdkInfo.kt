/*
 * Reports the Amazon APS SDK version and whether its main class can be found.
 */
package p.haeg.adnetwork

import com.amazon.aps.ads.Aps
import com.mibefen.sdk.engine.AdSdk

internal class AmazonSdkInfo : AdapterInfo() {
    override val adSdk = AdSdk.AMAZON
    private val sdkPrefix = "aps-android-"

    override val adapterVersion: String
        get() {
            try {
                var verNameFromSdk = Aps.getSdkVersion()
                if (verNameFromSdk != null) {
                    // A prefixed version is stripped and cut at its first hyphen, so
                    // "aps-android-9.8.7-x" gives "9.8.7"; other versions are returned as
                    // reported.
                    if (verNameFromSdk.startsWith(sdkPrefix)) {
                        verNameFromSdk = verNameFromSdk.removePrefix(sdkPrefix)
                            .split("-")[0]
                    }
                    verNameFromSdk?.let {
                        return verNameFromSdk
                    }
                }
            } catch (e: Exception) {
            }
            // Used when the SDK reports null or the call throws.
            return "0.0.0"
        }

    override fun isAdapterEnabled(): Boolean
        = AdUtils.classExists("com.amazon.aps.ads.Aps")
}
