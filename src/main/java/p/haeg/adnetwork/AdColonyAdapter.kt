/*
 * Reports the AdColony adapter as enabled only when the AdColony SDK class can be found at
 * runtime.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

internal class AdColonyAdapter : AdapterInfo() {
    override val adSdk = AdSdk.ADCOLONY
    override val adapterVersion = "4.8.0"

    override fun isAdapterEnabled(): Boolean {
        return AdUtils.classExists("com.adcolony.sdk.AdColony")
    }
}
