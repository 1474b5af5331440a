/*
 * Finds the Vungle BaseAd inside an ad object by reflection, using the search value from the
 * Vungle adapter config for that format. Returns null when the Vungle class cannot be loaded.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.vungle.ads.BaseAd

object VungleAdHelper {

    @JvmStatic
    val instance: VungleAdHelper
        get() = this

    fun findFormatConfig(adFormat: AdFormat?): AdInstance? {
        return AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.VUNGLE, adFormat) as? AdInstance
    }

    fun createBaseAd(ad: Any?, adFormat: AdFormat, reflectionId: AdObjectType): BaseAd? =
        "com.vungle.ads.BaseAd".takeIf { AdUtils.isClassLoadable(it) }?.let {
            // Uses 0 when the format has no config, object or md value.
            ReflectionSearch.findInstanceCached(reflectionId, BaseAd::class.java, ad, findFormatConfig(adFormat)?.obj?.md ?: 0)
        }
}
