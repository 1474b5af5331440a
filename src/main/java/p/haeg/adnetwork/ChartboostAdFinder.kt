/*
 * Finds a Chartboost Ad instance reachable from a given object through cached reflection search.
 */
package p.haeg.adnetwork

import com.chartboost.sdk.ads.Ad

object ChartboostAdFinder {
    fun createFullScreenAd(ad: Any?, md: Int?): Any? {
        if (!AdUtils.isClassLoadable("com.chartboost.sdk.ads.Ad")) return null

        // A null md searches at depth 0.
        return ReflectionSearch.findInstanceCached(
            AdObjectType.CHARTBOOST_FULL_SCREEN_AD,
            Ad::class.java,
            ad,
            md ?: 0
        )
    }
}
