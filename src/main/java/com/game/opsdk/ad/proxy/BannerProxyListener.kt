/*
 * Relays banner ad callbacks to a business listener of unknown type by looking up and invoking
 * same-named public methods through reflection. Each stage is also reported as an AdEventType
 * through the inherited reportEvent. A request runs onPlatformAdStart, which stores the platform
 * and bean and starts the timeout, then onPlatformAdSuccess or onPlatformAdError, then onAdLoad,
 * onAdShow, onAdClicked and onAdClosed. The inherited adShown, adClosed and adError flags are
 * flipped with compareAndSet, so the first show, the close and the error each do their one-time
 * work only once per instance. A timeout enters through onCountDownOver as onAdError.
 */
package com.game.opsdk.ad.proxy

import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.report.AdEventContext
import com.game.opsdk.ad.report.AdEventReporter
import com.game.opsdk.ad.report.AdEventType
import com.game.opsdk.utils.log.OpLogUtil

/**
 * 横幅广告代理监听器
 */
class BannerProxyListener(
    positionId: String,
    businessListener: Any?
) : BaseProxyListener(AdType.BANNER, positionId, businessListener) {
    
    /**
     * 广告加载成功回调
     */
    override fun onAdLoad() {
        OpLogUtil.d("OPAdLog", "横幅广告加载: $placementId")
        // Stops the request timeout so onCountDownOver cannot later turn a loaded ad into a -1
        // timeout error.
        cancelCountDown()
        businessListener?.let { listener ->
            try {
                // getMethod finds only a public no-argument onAdLoad. If the listener lacks it,
                // the NoSuchMethodException is swallowed. An exception thrown inside the listener
                // arrives wrapped and is swallowed too, so no listener fault reaches the ad
                // platform.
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
        OpLogUtil.d("OPAdLog", "横幅广告状态: code=$code, positionId=$placementId")
        businessListener?.let { listener ->
            try {
                // Int::class.java is the primitive int class and Any::class.java is Object, so the
                // listener must declare onAdStatus(int, Object) exactly; onAdStatus(Integer, ...)
                // or a narrower data type is not found.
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
    fun onAdShow() {
        // Only the first call wins the flag, and it alone reports the show timing; every call
        // reports IMPRESS and reaches the listener.
        if (adShown.compareAndSet(false, true)) {
            OpLogUtil.d("OPAdLog", "横幅广告展示: $placementId")
            
            val context: AdEventContext = getOrCreateEventContext()
            
            // 统计展示耗时
            AdEventReporter.reportBannerShowTiming(context, "banner")
            
            // 上报展示事件
            reportEvent(AdEventType.IMPRESS)
            
            businessListener?.let { listener ->
                try {
                    val method = listener.javaClass.getMethod("onAdShow")
                    method.invoke(listener)
                } catch (e: Exception) {
                    // 忽略
                }
            }
        } else {
            // 重复展示，也要上报
            reportEvent(AdEventType.IMPRESS)
            // A repeat show, such as a second call after the first, skips the timing report but
            // still counts an impression and notifies the listener.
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
        // Unlike onAdShow, a second close is dropped entirely, with no duration, no CLOSE event
        // and no listener call.
        if (adClosed.compareAndSet(false, true)) {
            OpLogUtil.d("OPAdLog", "横幅广告关闭: $placementId")
            
            // Taken from the inherited calculateShowDuration and reported with the event context
            // before the CLOSE event.
            val showDuration = calculateShowDuration()
            val context: AdEventContext = getOrCreateEventContext()
            
            // 统计横幅显示时长
            AdEventReporter.reportBannerDuration(context, showDuration)
            
            // 上报关闭事件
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
        OpLogUtil.d("OPAdLog", "横幅广告点击: $placementId")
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
        // The first error, whether from the platform or from the timeout, is reported as
        // REQUEST_FAIL and forwarded. Any later one, such as a real error after a -1 timeout, is
        // ignored.
        if (adError.compareAndSet(false, true)) {
            OpLogUtil.e("OPAdLog", "横幅广告错误: code=$errorCode, msg=$errorMsg, positionId=$placementId")
            
            // 统一错误日志上报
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
        // Stored in inherited fields ahead of reportEvent, which is passed no bean or platform, so
        // anything it reads from these fields sees this request's values.
        this.platformType = platformType
        this.currentDataBean = dataBean
        
        // 启动超时计时器
        startCountDown()
        
        // REQUEST - 请求发起
        reportEvent(AdEventType.REQUEST)
    }
    
    /**
     * 平台广告请求成功回调
     */
    fun onPlatformAdSuccess(dataBean: Any?, platformType: Int) {
        OpLogUtil.d("OPAdLog", "平台广告请求成功: platformType=$platformType, positionId=$placementId")
        // A success that arrives in time leaves no pending timeout to raise onAdError(-1, ...)
        // afterwards.
        cancelCountDown()
        this.currentDataBean = dataBean
        
        // REQUEST_SUCCESS - 请求成功
        reportEvent(AdEventType.REQUEST_SUCCESS)
    }
    
    /**
     * 平台广告错误回调
     */
    fun onPlatformAdError(dataBean: Any?, platformType: Int, errorType: Int, errorCode: Int, errorMsg: String) {
        OpLogUtil.e("OPAdLog", "平台广告错误: platformType=$platformType, errorType=$errorType, code=$errorCode, msg=$errorMsg, positionId=$placementId")
        this.currentDataBean = dataBean
        
        // errorType 1 reports REQUEST_FAIL and any other value, such as 2, reports SHOW_FAIL.
        // Neither path touches adError or the listener, so a later onAdError is still delivered.
        if (errorType == 1) {
            // REQUEST_FAIL - 请求失败
            reportEvent(AdEventType.REQUEST_FAIL, errorMsg)
        } else {
            // SHOW_FAIL - 展示失败
            reportEvent(AdEventType.SHOW_FAIL, errorMsg)
        }
    }
    
    /**
     * 收益回调
     */
    fun notifyAdRevenue(dataBean: Any?) {
        // The revenue bean replaces whatever the request callbacks stored before REVENUE_SUCCESS
        // is reported.
        this.currentDataBean = dataBean
        
        // REVENUE_SUCCESS - 收益上报
        reportEvent(AdEventType.REVENUE_SUCCESS)
    }
    
    /**
     * 倒计时结束回调
     */
    override fun onCountDownOver() {
        OpLogUtil.w("OPAdLog", "请求超时: $placementId")
        // Code -1 with the fixed message marks the timeout, which shares adError's one-shot guard
        // with real errors.
        onAdError(-1, "Request timeout")
    }
}
