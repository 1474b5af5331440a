/*
 * Sends one ad revenue amount to Firebase and to AppsFlyer through whatever reporter
 * EventReporterRegistry holds at the moment of the call. Each method builds a parameter map with
 * that service's own key names and takes the event name from EventKey. Nothing is queued: if no
 * reporter is registered, the event is dropped after a debug log.
 */
package com.game.opsdk.ad.report

import com.game.opsdk.core.api.EventReporterRegistry
import com.game.opsdk.utils.log.OpLogUtil

object ThirdPartyEventReporter {
    
    /**
     * 上报 Firebase 广告展示事件 ad_impression
     * 
     * @param currency 货币代码，默认 USD
     * @param value 广告收入金额
     */
    fun reportFirebaseAdImpression(currency: String = "USD", value: Double) {
        try {
            // Amounts are sent as strings through Double.toString. For example, 0.25 becomes
            // "0.25", but 0.00001 becomes "1.0E-5" in scientific notation.
            val params = mapOf(
                "currency" to currency,
                "value" to value.toString()
            )
            
            // 直接通过 EventReporter 上报
            val reporter = EventReporterRegistry.get()
            // The registry is read on every call, so a reporter registered later is used from the
            // next call onward.
            if (reporter != null) {
                reporter.trackAdFirebaseEvent(EventKey.FirbaseAdImpression.value, params) // 使用统一定义的事件 key
                OpLogUtil.d("OPAdLog", "已上报 Firebase ad_impression 事件: currency=$currency, value=$value")
            } else {
                OpLogUtil.d("OPAdLog", "EventReporter未注册，跳过 Firebase ad_impression 事件上报")
            }
        } catch (e: Exception) {
            // This catch swallows failures, so the caller's ad flow never sees an exception from
            // reporting.
            OpLogUtil.e("OPAdLog", "上报 Firebase ad_impression 事件失败", e)
        }
    }
    
    /**
     * 上报 AppsFlyer 广告收益事件 af_sdk_adrevenue
     * 
     * @param afCurrency 货币代码，默认 USD
     * @param afRevenue 广告收入金额
     */
    fun reportAppsFlyerAdRevenue(afCurrency: String = "USD", afRevenue: Double) {
        try {
            // AppsFlyer receives the same kind of data under its own af_currency and af_revenue
            // keys.
            val params = mapOf(
                "af_currency" to afCurrency,
                "af_revenue" to afRevenue.toString()
            )
            
            // 直接通过 EventReporter 上报
            val reporter = EventReporterRegistry.get()
            if (reporter != null) {
                reporter.trackAdAppsFlyerEvent(EventKey.AppsFlyerAdImpression.value, params) // 使用统一定义的事件 key
                OpLogUtil.d("OPAdLog", "已上报 AppsFlyer af_sdk_adrevenue 事件: af_currency=$afCurrency, af_revenue=$afRevenue")
            } else {
                OpLogUtil.d("OPAdLog", "EventReporter未注册，跳过 AppsFlyer af_sdk_adrevenue 事件上报")
            }
        } catch (e: Exception) {
            OpLogUtil.e("OPAdLog", "上报 AppsFlyer af_sdk_adrevenue 事件失败", e)
        }
    }
    
    /**
     * 统一上报广告收益事件（同时上报到 Firebase 和 AppsFlyer）
     * 
     * @param currency 货币代码，默认 USD
     * @param revenue 广告收入金额
     */
    fun reportAdRevenue(currency: String = "USD", revenue: Double) {
        // Firebase is called first, but each call catches its own exceptions, so a failure there
        // does not stop the AppsFlyer report.
        reportFirebaseAdImpression(currency, revenue)
        reportAppsFlyerAdRevenue(currency, revenue)
    }
}
