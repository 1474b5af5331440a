/*
 * Describes the Chartboost adapter: its SDK tag, the version the Chartboost SDK reports, and a
 * class-presence check for whether it is enabled.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.chartboost.sdk.Chartboost

class ChartboostAdapterInfo : AdapterInfo() {

    override val adSdk: AdSdk = AdSdk.CHARTBOOST

    override val adapterVersion: String get() {
        return Chartboost.getSDKVersion()
    }

    override fun isAdapterEnabled(): Boolean {
        return AdUtils.classExists("com.chartboost.sdk.Chartboost")
    }

}
