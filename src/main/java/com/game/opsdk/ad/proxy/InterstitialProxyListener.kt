/*
 * Relays interstitial ad callbacks to a business listener of unknown type by reflective calls to
 * same-named public methods. Each stage is reported through the inherited reportEvent, several of
 * them with a caller-supplied state string. onPlatformAdStart stores the platform and bean and
 * starts the timeout that onPlatformAdSuccess or onAdLoad cancel, and platform errors are split
 * into request and show failures. Show, close and error are each guarded by an inherited flag set
 * with compareAndSet, so each runs once per instance; a timeout reaches the listener as
 * onAdError(-1, ...). The class is open, so subclasses can override these callbacks.
 */
package com.game.opsdk.ad.proxy

import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.report.AdEventType
import com.game.opsdk.utils.log.OpLogUtil

/**
 * 插屏广告代理监听器
 */
open class InterstitialProxyListener(
    positionId: String,
    businessListener: Any?
) : BaseProxyListener(AdType.INTERSTITIAL, positionId, businessListener) {
    
    /**
     * 广告加载成功回调
     */
    override fun onAdLoad() {
        OpLogUtil.d("OPAdLog", "插屏广告加载: $placementId")
        // Cancels the timeout so that a load arriving first cannot be followed by a -1 timeout
        // error.
        cancelCountDown()
        businessListener?.let { listener ->
            try {
                val method = listener.javaClass.getMethod("onAdLoad")
                method.invoke(listener)
            } catch (e: Exception) {
                // 忽略
            }
        }
    }
    
    /**
     * 广告状态回调
     */
    fun onAdStatus(code: Int, data: Any?) {
        OpLogUtil.d("OPAdLog", "插屏广告状态: code=$code, positionId=$placementId")
        businessListener?.let { listener ->
            try {
                // The lookup needs an exact onAdStatus(int, Object) signature; a missing method or
                // a throwing listener is swallowed.
                val method = listener.javaClass.getMethod("onAdStatus", Int::class.java, Any::class.java)
                method.invoke(listener, code, data)
            } catch (e: Exception) {
                // 忽略
            }
        }
    }
    
    /**
     * 广告展示成功回调
     */
    fun onAdShow(state: String) {
        // Unlike the banner proxy, repeated shows are dropped: only the first call reports
        // IMPRESS, with its state, and notifies the listener.
        if (adShown.compareAndSet(false, true)) {
            OpLogUtil.d("OPAdLog", "插屏广告展示: $placementId")
            reportEvent(AdEventType.IMPRESS, state = state)
            businessListener?.let { listener ->
                try {
                    val method = listener.javaClass.getMethod("onAdShow")
                    method.invoke(listener)
                } catch (e: Exception) {
                    // 忽略
                }
            }
        }
    }
    
    /**
     * 广告关闭回调
     */
    fun onAdClosed() {
        // A second close is ignored, so CLOSE is reported at most once.
        if (adClosed.compareAndSet(false, true)) {
            OpLogUtil.d("OPAdLog", "插屏广告关闭: $placementId")
            reportEvent(AdEventType.CLOSE)
            businessListener?.let { listener ->
                try {
                    val method = listener.javaClass.getMethod("onAdClosed")
                    method.invoke(listener)
                } catch (e: Exception) {
                    // 忽略
                }
            }
        }
    }
    
    /**
     * 广告点击回调
     */
    fun onAdClicked() {
        OpLogUtil.d("OPAdLog", "插屏广告点击: $placementId")
        reportEvent(AdEventType.CLICK)
        businessListener?.let { listener ->
            try {
                val method = listener.javaClass.getMethod("onAdClicked")
                method.invoke(listener)
            } catch (e: Exception) {
                // 忽略
            }
        }
    }
    
    /**
     * 广告错误回调
     */
    override fun onAdError(errorCode: Int, errorMsg: String) {
        // The first error wins. A -1 timeout followed by a platform onAdError reaches the listener
        // only once, as the timeout.
        if (adError.compareAndSet(false, true)) {
            OpLogUtil.e("OPAdLog", "插屏广告错误: code=$errorCode, msg=$errorMsg, positionId=$placementId")
            reportEvent(AdEventType.REQUEST_FAIL, errorMsg)
            businessListener?.let { listener ->
                try {
                    val method = listener.javaClass.getMethod("onAdError", Int::class.java, String::class.java)
                    method.invoke(listener, errorCode, errorMsg)
                } catch (e: Exception) {
                    // 忽略
                }
            }
        }
    }
    
    /**
     * 平台广告开始请求回调
     */
    fun onPlatformAdStart(dataBean: Any?, platformType: Int) {
        OpLogUtil.d("OPAdLog", "平台广告开始请求: platformType=$platformType, positionId=$placementId")
        // Set before reportEvent, which takes no bean or platform, so anything it reads from these
        // fields sees this request.
        this.platformType = platformType
        this.currentDataBean = dataBean
        
        // 启动超时计时器
        startCountDown()
        
        reportEvent(AdEventType.REQUEST)
    }
    
    /**
     * 平台广告请求成功回调
     */
    fun onPlatformAdSuccess(dataBean: Any?, platformType: Int) {
        OpLogUtil.d("OPAdLog", "平台广告请求成功: platformType=$platformType, positionId=$placementId")
        // Cancelling the timeout here keeps a timely success from being followed by
        // onCountDownOver.
        cancelCountDown()
        this.currentDataBean = dataBean
        
        reportEvent(AdEventType.REQUEST_SUCCESS)
    }
    
    /**
     * 平台广告错误回调
     * 展示失败时通知业务监听
     */
    fun onPlatformAdError(
        dataBean: Any?,
        platformType: Int,
        errorType: Int,
        errorCode: Int,
        errorMsg: String,
        state: String
    ) {
        OpLogUtil.e("OPAdLog", "平台广告错误: platformType=$platformType, errorType=$errorType, code=$errorCode, msg=$errorMsg, positionId=$placementId")
        this.currentDataBean = dataBean
        
        // errorType 1 is a request failure and is only reported. Any other value is a show
        // failure, which also calls the listener. Neither path sets adError.
        if (errorType == 1) {
            reportEvent(AdEventType.REQUEST_FAIL, errorMsg, state)
        } else {
            reportEvent(AdEventType.SHOW_FAIL, errorMsg, state)
            // 展示失败时通知业务监听
            businessListener?.let { listener ->
                try {
                    // The listener must expose onAdDisplayFailed(int, String). No flag guards this
                    // call, so every show failure calls it again.
                    val method = listener.javaClass.getMethod("onAdDisplayFailed", Int::class.java, String::class.java)
                    method.invoke(listener, errorCode, errorMsg)
                } catch (e: Exception) {
                    // 忽略
                }
            }
        }
    }
    
    /**
     * 广告被拦截回调
     */
    fun onAdIntercept(data: Any?, state: String) {
        // An intercepted show stores its data as the current bean and reports INTERCEPT with the
        // state; the listener is not told.
        this.currentDataBean = data
        OpLogUtil.d("OPAdLog", "插屏被拦截: $placementId")
        reportEvent(AdEventType.INTERCEPT, state = state)
    }
    
    /**
     * 广告就绪回调
     */
    fun onAdReady(isReady: Boolean = true) {
        OpLogUtil.d("OPAdLog", "插屏广告已就绪: $placementId, ready=$isReady")
        // isReady defaults to true, so onAdReady() reports "ready" and onAdReady(false) reports
        // "not_ready". The text is passed positionally as reportEvent's second argument.
        val state = if (isReady) "ready" else "not_ready"
        reportEvent(AdEventType.IS_READY, state)
    }
    
    /**
     * 收益回调
     */
    fun onAdRevenue(dataBean: Any?) {
        // Revenue replaces the stored bean before REVENUE_SUCCESS is reported, with no listener
        // call.
        this.currentDataBean = dataBean
        OpLogUtil.d("OPAdLog", "插屏广告收入上报:")
        reportEvent(AdEventType.REVENUE_SUCCESS)
    }
    
    /**
     * 倒计时结束回调
     */
    override fun onCountDownOver() {
        OpLogUtil.w("OPAdLog", "请求超时: $placementId")
        // Routing through onAdError gives the timeout code -1 and the same one-shot guard as real
        // errors.
        onAdError(-1, "Request timeout")
    }
}
