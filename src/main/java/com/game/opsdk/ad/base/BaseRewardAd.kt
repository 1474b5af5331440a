/*
 * Base class for reward video ads. It passes each event of the ad's life to an optional
 * RewardVideoProxyListener and updates the state held in BaseDataAd. Subclasses do the loading and
 * showing, then call the notify helpers as the underlying ad reports back. Apart from
 * notifyAdLoad, each helper that changes state calls the listener first and changes state after. A
 * null listener still gets the state change and the log line.
 */
package com.game.opsdk.ad.base

import android.app.Activity
import com.game.opsdk.ad.cache.AdCacheManager
import com.game.opsdk.ad.proxy.RewardVideoProxyListener
import com.game.opsdk.utils.log.OpLogUtil

abstract class BaseRewardAd : BaseDataAd() {

    protected var rewardAmount: Int = 1

    abstract fun loadRewardVideo(activity: Activity?, zoneId: String?, listener: RewardVideoProxyListener?)

    abstract fun show(activity: Activity?)

    abstract fun show(activity: Activity?, zoneId: String?)

    fun notifyAdLoad(listener: RewardVideoProxyListener?) {
        // The ad is marked loaded before the listener hears of it, so a callback that checks
        // readiness here sees it ready.
        markLoadSuccess()
        listener?.onAdLoad()
        OpLogUtil.d("OPAdLog", "激励视频加载成功: $placementId")
    }

    protected fun notifyVideoCached(listener: RewardVideoProxyListener?) {
        listener?.onVideoCached()
        OpLogUtil.d("OPAdLog", "激励视频缓存成功: $placementId")
    }

    fun notifyAdShow(listener: RewardVideoProxyListener?, info: String) {
        listener?.onAdShow(info)
        // The ad is marked shown only after onAdShow returns, so the listener still sees the state
        // from before the show.
        markShown()
        OpLogUtil.d("OPAdLog", "激励视频已展示: $placementId")
    }

    protected fun notifyAdStatus(listener: RewardVideoProxyListener?, status: Int, info: Any?) {
        listener?.onAdStatus(status, info)
    }

    fun notifyAdClose(listener: RewardVideoProxyListener?) {
        listener?.onAdClose()
        // The order is listener, then closed state, then cache removal, so during onAdClose the ad
        // can still be found in AdCacheManager.
        markClosed()
        OpLogUtil.d("OPAdLog", "激励视频已关闭: $placementId")
        AdCacheManager.removeCacheByAd(this)
    }

    /**
     * If the caller gives no flag, the listener is told the ad is ready.
     */
    protected fun notifyAdReady(listener: RewardVideoProxyListener?, isReady: Boolean = true) {
        listener?.onAdReady(isReady)
    }

    protected fun notifyAdIntercept(listener: RewardVideoProxyListener?, status: Any?, msg: String) {
        listener?.onAdIntercept(status, msg)
        OpLogUtil.d("OPAdLog", "激励视频被拦截: $placementId")
    }

    protected fun notifyVideoComplete(listener: RewardVideoProxyListener?) {
        listener?.onVideoComplete()
        OpLogUtil.d("OPAdLog", "激励视频播放完成: $placementId")
    }

    fun notifyVideoClick(listener: RewardVideoProxyListener?) {
        listener?.onAdVideoClick()
        OpLogUtil.d("OPAdLog", "激励视频已点击: $placementId")
    }

    fun notifyRewardVerify(listener: RewardVideoProxyListener?, rewardInfo: Any?, isValid: Boolean) {
        listener?.onRewardVerify(rewardInfo, isValid)
        // A failed verification still reaches the listener but leaves the reward state unchanged.
        if (isValid) {
            markRewarded()
        }
        OpLogUtil.d("OPAdLog", "奖励验证: $isValid, positionId: $placementId")
    }

    fun notifyAdError(listener: RewardVideoProxyListener?, code: Int, msg: String) {
        listener?.onAdError(code, msg)
        // Any reported error sets the load state to failed, whatever stage the ad was in.
        markLoadFailed()
        OpLogUtil.e("OPAdLog", "激励视频错误: $code, $msg, positionId: $placementId")
    }

    protected fun notifyPlatformAdStart(listener: RewardVideoProxyListener?, info: Any?, platformId: Int) {
        listener?.onPlatformAdStart(info, platformId)
    }

    fun notifyPlatformAdSuccess(listener: RewardVideoProxyListener?, info: Any?, platformId: Int) {
        listener?.onPlatformAdSuccess(info, platformId)
    }

    fun notifyPlatformAdError(
        listener: RewardVideoProxyListener?,
        info: Any?,
        platformId: Int,
        stage: Int,
        code: Int,
        msg: String,
        state: String
    ) {
        listener?.onPlatformAdError(info, platformId, stage, code, msg, state)
        // A failure from one platform sets the whole ad's load state to failed, just as
        // notifyAdError does, but nothing is logged.
        markLoadFailed()
    }

    fun notifyAdRevenue(listener: RewardVideoProxyListener?, info: Any?) {
        listener?.onAdRevenue(info)
    }

    override fun destroy() {
        super.destroy()
    }
}
