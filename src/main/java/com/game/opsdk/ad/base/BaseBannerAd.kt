package com.game.opsdk.ad.base

import android.app.Activity
import android.view.ViewGroup
import com.game.opsdk.ad.proxy.BannerProxyListener
import com.game.opsdk.utils.log.OpLogUtil

/**
 * Banner广告基类
 */
abstract class BaseBannerAd : BaseDataAd() {
    
    /** 广告容器 */
    protected var bannerContainer: ViewGroup? = null
    
    /**
     * 通知BannerAd加载成功
     * @param proxyListener 代理监听器
     */
    fun notifyAdLoad(proxyListener: BannerProxyListener?) {
        // The flag is set before the listener is told, so isAdReady() called from inside onAdLoad
        // already returns true.
        markLoadSuccess()
        proxyListener?.onAdLoad()
        OpLogUtil.d("OPAdLog", "横幅广告加载成功: $placementId")
    }
    
    /** 通知横幅广告展示 */
    fun notifyAdShow(proxyListener: BannerProxyListener?) {
        // Likewise the listener runs before hasShown is set, so isAdShowing() inside onAdShow
        // returns false.
        proxyListener?.onAdShow()
        markShown()
        OpLogUtil.d("OPAdLog", "横幅广告已展示: $placementId")
    }
    
    /** 通知横幅广告状态变化 */
    protected fun notifyAdStatus(proxyListener: BannerProxyListener?, code: Int, data: Any?) {
        proxyListener?.onAdStatus(code, data)
    }
    
    /** 通知横幅广告关闭 */
    fun notifyAdClose(proxyListener: BannerProxyListener?) {
        // Guards against repeat close callbacks so the listener's onAdClosed runs at most once
        // until hasClosed is cleared by markAsShowing or resetState.
        if (hasClosed.get()) {
            OpLogUtil.d("OPAdLog", "横幅广告已关闭,不需要重复调用: ")
            return
        }
        // Set before the listener runs, so a close raised from inside onAdClosed is caught by the
        // guard above, and a reload there starts with its own state.
        markClosed()
        proxyListener?.onAdClosed()
        OpLogUtil.d("OPAdLog", "横幅广告已关闭: $placementId")
    }
    
    /** 通知横幅广告点击 */
    fun notifyAdClick(proxyListener: BannerProxyListener?) {
        proxyListener?.onAdClicked()
        OpLogUtil.d("OPAdLog", "横幅广告已点击: $placementId")
    }
    
    /** 通知横幅广告错误 */
    fun notifyAdError(proxyListener: BannerProxyListener?, errorCode: Int, errorMsg: String) {
        proxyListener?.onAdError(errorCode, errorMsg)
        // A banner error after a successful load also marks it not ready.
        markLoadFailed()
        OpLogUtil.e("OPAdLog", "横幅广告错误: $errorCode, $errorMsg, positionId: $placementId")
    }
    
    /** 通知平台广告开始加载 */
    protected fun notifyPlatformAdStart(proxyListener: BannerProxyListener?, dataBean: Any?, platformType: Int) {
        proxyListener?.onPlatformAdStart(dataBean, platformType)
    }
    
    /** 通知平台广告加载成功 */
    fun notifyPlatformAdSuccess(proxyListener: BannerProxyListener?, dataBean: Any?, platformType: Int) {
        proxyListener?.onPlatformAdSuccess(dataBean, platformType)
    }
    
    /** 通知平台广告加载失败 */
    fun notifyPlatformAdError(proxyListener: BannerProxyListener?, dataBean: Any?, platformType: Int, errorType: Int, errorCode: Int, errorMsg: String) {
        proxyListener?.onPlatformAdError(dataBean, platformType, errorType, errorCode, errorMsg)
    }
    
    /** 通知广告收益 */
    protected fun notifyAdRevenue(proxyListener: BannerProxyListener?, dataBean: Any?) {
        proxyListener?.notifyAdRevenue(dataBean)
    }
    
    /**
     * 加载Banner广告 - 异步方法
     * 
     * 重要说明：
     * - 这是一个异步方法，通过proxyListener回调返回加载结果
     * - onAdLoad() - 广告加载成功时调用
     * - onAdError() - 广告加载失败时调用
     * 
     * @param activity Activity实例
     * @param zoneAdId 广告区域ID
     * @param container 广告容器
     * @param proxyListener 代理监听器
     */
    abstract fun loadBanner(activity: Activity?, zoneAdId: String?, container: ViewGroup?, proxyListener: BannerProxyListener?)
    
    /**
     * 展示Banner广告
     */
    abstract fun show()
    
    /**
     * 开启自动刷新
     */
    abstract fun startAutoRefresh()
    
    /**
     * 停止自动刷新
     */
    abstract fun stopAutoRefresh()
}
