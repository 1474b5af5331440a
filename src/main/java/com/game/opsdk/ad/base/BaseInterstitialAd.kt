/*
 * Forwards an interstitial's platform events to an InterstitialProxyListener while keeping
 * BaseDataAd's flags in step. Load and error notifications set the success or failed flags, and
 * show sets hasShown after the listener has run. Close tells the listener, sets hasClosed and then
 * removes this ad from AdCacheManager. The other notify methods only pass their arguments through,
 * and subclasses supply loading and the two show overloads.
 */
package com.game.opsdk.ad.base

import android.app.Activity
import com.game.opsdk.ad.cache.AdCacheManager
import com.game.opsdk.ad.model.OPAdData
import com.game.opsdk.ad.proxy.InterstitialProxyListener
import com.game.opsdk.utils.log.OpLogUtil

/**
 * 插屏广告基类
 */
abstract class BaseInterstitialAd : BaseDataAd() {
    
    /** 通知插屏广告加载成功 */
    fun notifyAdLoad(proxyListener: InterstitialProxyListener?) {
        // The flag is set before the listener is told, so isAdReady called from inside onAdLoad
        // already returns true.
        markLoadSuccess()
        proxyListener?.onAdLoad()
        OpLogUtil.d("OPAdLog", "插屏广告加载成功: $placementId")
    }
    
    /** 通知插屏广告展示 */
    fun notifyAdShow(proxyListener: InterstitialProxyListener?, state: String) {
        // The listener runs before markShown, so isAdShowing checked inside onAdShow still sees
        // the previous hasShown value.
        proxyListener?.onAdShow(state)
        markShown()
        OpLogUtil.d("OPAdLog", "插屏广告已展示: $placementId")
    }
    
    /** 通知插屏广告状态变化 */
    protected fun notifyAdStatus(proxyListener: InterstitialProxyListener?, code: Int, data: Any?) {
        proxyListener?.onAdStatus(code, data)
    }
    
    /** 通知插屏广告关闭 */
    fun notifyAdClose(proxyListener: InterstitialProxyListener?) {
        // There is no repeat guard here, unlike the banner, so each call notifies the listener
        // again and tries the cache removal again. Because hasClosed is set after the listener,
        // isAdReady inside onAdClosed can still return true.
        proxyListener?.onAdClosed()
        markClosed()
        OpLogUtil.d("OPAdLog", "插屏广告已关闭: $placementId")
        // 广告关闭后，清理缓存
        AdCacheManager.removeCacheByAd(this)
    }
    
    /** 通知插屏广告点击 */
    fun notifyAdClick(proxyListener: InterstitialProxyListener?) {
        proxyListener?.onAdClicked()
        OpLogUtil.d("OPAdLog", "插屏广告已点击: $placementId")
    }
    
    /** 通知插屏广告错误 */
    fun notifyAdError(proxyListener: InterstitialProxyListener?, errorCode: Int, errorMsg: String) {
        proxyListener?.onAdError(errorCode, errorMsg)
        // The listener runs before the flags change, so inside onAdError the previous load state
        // is still visible.
        markLoadFailed()
        OpLogUtil.e("OPAdLog", "插屏广告错误: $errorCode, $errorMsg, positionId: $placementId")
    }
    
    /** 通知平台广告开始加载 */
    protected fun notifyPlatformAdStart(proxyListener: InterstitialProxyListener?, dataBean: Any?, platformType: Int) {
        proxyListener?.onPlatformAdStart(dataBean, platformType)
    }
    
    /** 通知平台广告加载成功 */
    fun notifyPlatformAdSuccess(proxyListener: InterstitialProxyListener?, dataBean: Any?, platformType: Int) {
        proxyListener?.onPlatformAdSuccess(dataBean, platformType)
    }
    
    /** 通知插屏广告拦截 */
    protected fun notifyAdIntercept(proxyListener: InterstitialProxyListener?, data: Any?, state: String) {
        proxyListener?.onAdIntercept(data, state)
        OpLogUtil.d("OPAdLog", "插屏拦截: $placementId")
    }
    
    /** 通知插屏广告准备完成 */
    protected fun notifyAdReady(proxyListener: InterstitialProxyListener?, isReady: Boolean = true) {
        // Callers that omit isReady report true to the listener.
        proxyListener?.onAdReady(isReady)
    }
    
    /** 通知平台广告加载失败 */
    fun notifyPlatformAdError(proxyListener: InterstitialProxyListener?, dataBean: Any?, platformType: Int, errorType: Int, errorCode: Int, errorMsg: String, state: String) {
        proxyListener?.onPlatformAdError(dataBean, platformType, errorType, errorCode, errorMsg, state)
    }
    
    /** 通知广告收益 */
    protected fun notifyAdRevenue(proxyListener: InterstitialProxyListener?, dataBean: Any?) {
        proxyListener?.onAdRevenue(dataBean)
    }

    
    /**
     * This adds nothing to the base cleanup; the cache entry is removed only by notifyAdClose, not
     * here.
     */
    override fun destroy() {
        super.destroy()
    }
    
    /**
     * 加载插屏广告 - 异步方法
     * 
     * 重要说明：
     * - 这是一个异步方法，通过proxyListener回调返回加载结果
     * - onAdLoad() - 广告加载成功时调用
     * - onAdError() - 广告加载失败时调用
     * 
     * @param activity Activity实例
     * @param adData 广告数据对象
     * @param zoneId 广告区域ID
     * @param proxyListener 代理监听器
     */
    abstract fun loadInterstitial(activity: Activity?, adData: OPAdData?, zoneId: String?, proxyListener: InterstitialProxyListener?)
    
    /**
     * 显示插屏广告
     */
    abstract fun show(activity: Activity?)
    /**
     * This overload also takes a zone id; both overloads are left to the subclass.
     */
    abstract fun show(activity: Activity?, zoneId: String?)
}
