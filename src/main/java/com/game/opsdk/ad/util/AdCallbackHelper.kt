/*
 * Sends ad lifecycle events to the native callback channel as JSON. Each on* method maps an AdType
 * and ad unit id to one CallbackMethod and delegates to sendCallback. sendCallback builds a params
 * map and wraps it with the method name. It then serializes the result with one shared Gson
 * instance and passes the string to BaseCommonApi.onNativeCallback. Only onAdDisplayFailed adds
 * extra fields, the error code and message. Any exception thrown inside sendCallback is logged and
 * swallowed, so callers never see it.
 */
package com.game.opsdk.ad.util

import com.game.opsdk.ad.core.AdError
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.core.api.BaseCommonApi
import com.game.opsdk.utils.log.OpLogUtil
import com.google.gson.Gson

/**
 * 广告回调工具类
 * 统一管理广告相关的回调发送逻辑
 */
object AdCallbackHelper {
    
    private val gson = Gson()
    
    /**
     * 回调方法名枚举
     */
    enum class CallbackMethod(val value: String) {
        // The value strings, not the constant names, become the method field of the emitted JSON.
        AD_LOADED("AdLoaded"),
        AD_DISPLAYED("AdDisplayed"),
        AD_RECEIVED_REWARD("AdReceivedReward"),
        AD_CLOSED("AdClosed"),
        AD_DISPLAY_FAILED("AdDisplayFailed"),
        AD_CLICKED("AdClicked"),
        AD_REVENUE("AdRevenue")
    }
    
    /**
     * 通用回调发送方法
     * 
     * @param method 回调方法名
     * @param adType 广告类型
     * @param adUnitId 广告单元 ID
     * @param revenue 收益（可选，仅收益相关回调需要）
     * @param extraParams 额外参数（可选）
     */
    fun sendCallback(
        method: CallbackMethod,
        adType: String,
        adUnitId: String,
        revenue: Double? = null,
        extraParams: Map<String, Any?>? = null
    ) {
        try {
            // The ad unit id is sent under the key placementId, so onAdLoaded with unit u1 yields
            // a message like {"method":"AdLoaded","params":{"adType":...,"placementId":"u1"}}.
            val params = mutableMapOf<String, Any?>(
                "adType" to adType,
                "placementId" to adUnitId
            )
            
            // 添加收益参数
            revenue?.let {
                // A null revenue adds no revenue key at all, so the entry is missing from the map
                // rather than mapped to null.
                params["revenue"] = it
            }
            
            // 添加额外参数
            extraParams?.let {
                // Extra params are applied last, so an extra key named adType, placementId or
                // revenue would replace the value set above.
                params.putAll(it)
            }
            
            val message = mapOf(
                "method" to method.value,
                "params" to params
            )
            
            val jsonMessage = gson.toJson(message)
            // This runs on the caller's thread, and any exception from serialization or delivery
            // falls into the catch below.
            BaseCommonApi.onNativeCallback(jsonMessage)
            
            // The template prints the constant name, such as AD_LOADED, not the value that was
            // sent.
            OpLogUtil.d("OPAdLog", "广告回调已发送: $method, adType: $adType, adUnitId: $adUnitId")
        } catch (e: Exception) {
            OpLogUtil.e("OPAdLog", "发送广告回调失败", e)
        }
    }
    
    /**
     * 发送 AdLoaded 回调
     */
    fun onAdLoaded(adType: AdType, adUnitId: String, revenue: Double? = null) {
        sendCallback(CallbackMethod.AD_LOADED, adType.value, adUnitId, revenue)
    }
    
    /**
     * 发送 AdDisplayed 回调
     */
    fun onAdDisplayed(adType: AdType, adUnitId: String, revenue: Double? = null) {
        sendCallback(CallbackMethod.AD_DISPLAYED, adType.value, adUnitId, revenue)
    }
    
    /**
     * 发送 AdReceivedReward 回调（仅激励视频）
     */
    fun onAdReceivedReward(adType: AdType, adUnitId: String, revenue: Double? = null) {
        sendCallback(CallbackMethod.AD_RECEIVED_REWARD, adType.value, adUnitId, revenue)
    }
    
    /**
     * 发送 AdClosed 回调
     */
    fun onAdClosed(adType: AdType, adUnitId: String, revenue: Double? = null) {
        sendCallback(CallbackMethod.AD_CLOSED, adType.value, adUnitId, revenue)
    }
    
    /**
     * 发送 AdDisplayFailed 回调
     */
    fun onAdDisplayFailed(
        adType: AdType,
        adUnitId: String,
        error: AdError,
        revenue: Double? = null
    ) {
        sendCallback(
            CallbackMethod.AD_DISPLAY_FAILED,
            adType.value,
            adUnitId,
            revenue,
            mapOf(
                "errorCode" to error.code,
                "errorMessage" to error.message
            )
        )
    }
    
    /**
     * 发送 AdClicked 回调
     */
    fun onAdClicked(adType: AdType, adUnitId: String, revenue: Double? = null) {
        sendCallback(CallbackMethod.AD_CLICKED, adType.value, adUnitId, revenue)
    }
    
    /**
     * 发送 AdRevenue 回调
     */
    fun onAdRevenue(adType: AdType, adUnitId: String, revenue: Double? = null) {
        sendCallback(CallbackMethod.AD_REVENUE, adType.value, adUnitId, revenue)
    }
}
