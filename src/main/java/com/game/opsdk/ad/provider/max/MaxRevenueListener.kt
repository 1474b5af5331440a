/*
 * Turns a MAX ad revenue event into a third-party revenue report, a cached eCPM for the outer ad
 * unit, and a revenue callback. create wraps this in a listener that then passes the ad to the
 * caller's lambda, while handleFixRevenue runs the same handling without a lambda.
 */
package com.game.opsdk.ad.provider.max

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.report.ThirdPartyEventReporter
import com.game.opsdk.ad.util.AdCallbackHelper
import com.game.opsdk.ad.waterfall.EcpmCache
import com.game.opsdk.utils.log.OpLogUtil

/**
 * 负责创建统一的 MAX 收益监听器，并处理三方平台事件上报及回调转发
 */
object MaxRevenueListener {

    fun create(
        adType: AdType,
        outerAdUnitId: String,
        onRevenue: (MaxAd) -> Unit
    ): MaxAdRevenueListener = MaxAdRevenueListener { ad ->
        handleRevenue(adType, ad, outerAdUnitId)
        // Runs after handleRevenue, which catches its own exceptions, so it still fires when
        // reporting fails.
        onRevenue(ad)
    }

    fun handleFixRevenue(
        ad: MaxAd,
        adType: AdType,
        outerAdUnitId: String
    ) {
        handleRevenue(adType, ad, outerAdUnitId)
    }

    private fun handleRevenue(adType: AdType, ad: MaxAd, outerAdUnitId: String) {
        try {
            val revenue = ad.revenue
            // Reads the currency reflectively, falling back to "USD" on null or any exception.
            val currencyCode = try {
                val adValue = ad.getAdValue("USD")
                adValue?.javaClass?.getMethod("getCurrency")?.invoke(adValue) as? String
            } catch (_: Exception) {
                null
            } ?: "USD"

            if (revenue > 0) {
                ThirdPartyEventReporter.reportAdRevenue(currencyCode, revenue)
                OpLogUtil.d("OPAdLog", "上报第三方平台事件")

                // eCPM is revenue per thousand impressions, e.g. 0.002 becomes 2.0.
                val ecpmValue = revenue * 1000
                EcpmCache.put(outerAdUnitId, ecpmValue)
                OpLogUtil.d("OPAdLog", "已缓存 eCPM: adUnitId=$outerAdUnitId, eCPM=$ecpmValue")
            } else {
                OpLogUtil.d("OPAdLog", "广告收益为 0，跳过第三方平台事件上报和 eCPM 缓存")
            }
            // Fires for zero or negative revenue too.
            AdCallbackHelper.onAdRevenue(adType, outerAdUnitId, revenue)
        } catch (e: Exception) {
            OpLogUtil.e("OPAdLog", "处理收益失败", e)
        }
    }
}
