/*
 * Finds a BidMachineAd instance inside an ad object by reflection, using the BidMachine config for
 * the format. It returns null when the BidMachine class cannot be loaded.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import io.bidmachine.BidMachineAd

object BidMachineAdHelper {
    fun getBidMachineAd(adFormat: AdFormat, ad: Any?): Any? {
        if (!AdUtils.isClassLoadable("io.bidmachine.BidMachineAd")) return null
        val config = AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.BID_MACHINE, adFormat) as? AdNetworkConfig5
        return ReflectionSearch.findInstance(
            AdObjectType.BID_MACHINE_AD_OBJECT, BidMachineAd::class.java, ad, config?.obj?.md, false
        )
    }

}
