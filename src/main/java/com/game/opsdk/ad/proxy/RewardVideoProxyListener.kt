/*
 * Forwards a rewarded-video ad's lifecycle callbacks to an untyped business listener and records
 * each stage as an ad event. Most callbacks log, may update the inherited platformType or
 * currentDataBean, call reportEvent, and then look up a public method on businessListener by
 * reflection and invoke it. Any exception is swallowed, so a listener that lacks the method is
 * skipped. onPlatformAdStart starts a request countdown, and onPlatformAdSuccess or onAdLoad
 * cancel it. If the countdown expires, onCountDownOver turns it into an error. The show, close and
 * error paths each pass only the first time their flag flips from false to true.
 */
package com.game.opsdk.ad.proxy

import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.report.AdEventType
import com.game.opsdk.utils.log.OpLogUtil

/**
 * 激励视频广告监听器代理
 */
open class RewardVideoProxyListener(
    positionId: String,
    businessListener: Any?
) : BaseProxyListener(AdType.REWARDED, positionId, businessListener) {

    /**
     * Cancels the request countdown but reports no event, then forwards a no-argument onAdLoad.
     */
    override fun onAdLoad() {
        OpLogUtil.d("OPAdLog", "激励视频广告加载: ${placementId}")
        cancelCountDown()
        businessListener?.let { listener ->
            try {
                // getMethod finds only public methods; the catch also covers exceptions thrown
                // inside the listener, since invoke wraps them in an Exception.
                listener.javaClass.getMethod("onAdLoad").invoke(listener)
            } catch (e: Exception) {
                // 方法不存在，忽略
            }
        }
    }

    /**
     * Open so subclasses can override it; it only forwards and reports no event.
     */
    open fun onVideoCached() {
        OpLogUtil.d("OPAdLog", "激励视频缓存: ${placementId}")
        businessListener?.let { listener ->
            try {
                listener.javaClass.getMethod("onVideoCached").invoke(listener)
            } catch (e: Exception) {
                // 方法不存在，忽略
            }
        }
    }

    fun onAdStatus(code: Int, data: Any?) {
        OpLogUtil.d("OPAdLog", "激励视频状态: code=$code, positionId=${placementId}")
        businessListener?.let { listener ->
            try {
                // Int::class.java is primitive int and Any::class.java is Object, so the listener
                // must declare onAdStatus(int, Object) exactly; an Integer parameter would not
                // match and the call is silently skipped.
                listener.javaClass.getMethod("onAdStatus", Int::class.java, Any::class.java)
                    .invoke(listener, code, data)
            } catch (e: Exception) {
                // 方法不存在，忽略
            }
        }
    }

    fun onAdShow(state: String?) {
        // Only the first call gets past compareAndSet; later show callbacks report nothing and
        // never reach the listener.
        if (adShown.compareAndSet(false, true)) {
            // Reports IMPRESS with state, or "-1" when state is null, then VIDEO_START, before
            // forwarding onAdShow.
            OpLogUtil.d("OPAdLog", "激励视频展示: ${placementId}")
            // 展示事件
            reportEvent(AdEventType.IMPRESS, state?:"-1")
            // 标记影片开始播放
            reportEvent(AdEventType.VIDEO_START)
            OpLogUtil.d("OPAdLog", "激励视频状态: businessListener=${businessListener}")
            businessListener?.let { listener ->
                try {
                    OpLogUtil.d("OPAdLog", "激励视频状态: listener=${listener}")
                    listener.javaClass.getMethod("onAdShow")
                        .invoke(listener)
                } catch (e: Exception) {
                    // Unlike the other forwards, this failure is logged at error level.
                    OpLogUtil.e("OPAdLog", "激励视频状态方法不存在 : e=$e")
                    // 方法不存在，忽略
                }
            }
        }
    }

    fun onAdClose() {
        // Same first-call-only guard as onAdShow, using the adClosed flag.
        if (adClosed.compareAndSet(false, true)) {
            OpLogUtil.d("OPAdLog", "激励视频关闭: ${placementId}")
            reportEvent(AdEventType.CLOSE)
            businessListener?.let { listener ->
                try {
                    listener.javaClass.getMethod("onAdClose").invoke(listener)
                } catch (e: Exception) {
                    // 方法不存在，忽略
                }
            }
        }
    }

    fun onVideoComplete() {
        OpLogUtil.d("OPAdLog", "激励视频播放完成: ${placementId}")
        // VIDEO_END has no guard, so each call reports it again.
        reportEvent(AdEventType.VIDEO_END)
        businessListener?.let { listener ->
            try {
                listener.javaClass.getMethod("onVideoComplete").invoke(listener)
            } catch (e: Exception) {
                // 方法不存在，忽略
            }
        }
    }

    fun onAdVideoClick() {
        OpLogUtil.d("OPAdLog", "激励视频点击: ${placementId}")
        reportEvent(AdEventType.CLICK)
        businessListener?.let { listener ->
            try {
                // Forwards to the listener's onAdClick, not a method named onAdVideoClick.
                listener.javaClass.getMethod("onAdClick").invoke(listener)
            } catch (e: Exception) {
                // 方法不存在，忽略
            }
        }
    }

    /**
     * VIDEO_CONDUCT is reported whether verify is true or false; verify reaches the listener as a
     * primitive boolean.
     */
    fun onRewardVerify(data: Any?, verify: Boolean) {
        OpLogUtil.d("OPAdLog", "激励视频奖励验证: verify=$verify, positionId=${placementId}")
        // 记录当前数据bean，用于上报事件
        currentDataBean = data
        // 奖励完成时直接上报VideoConduct事件
        reportEvent(AdEventType.VIDEO_CONDUCT)
        businessListener?.let { listener ->
            try {
                listener.javaClass.getMethod("onRewardVerify", Boolean::class.java)
                    .invoke(listener, verify)
            } catch (e: Exception) {
                // 方法不存在，忽略
            }
        }
    }

    override fun onAdError(errorCode: Int, errorMsg: String) {
        // A timeout followed by a platform error both come here, and only the first one is
        // reported and forwarded.
        if (adError.compareAndSet(false, true)) {
            OpLogUtil.e("OPAdLog", "激励视频错误: code=$errorCode, msg=$errorMsg, positionId=${placementId}")
            reportEvent(AdEventType.REQUEST_FAIL,errorMsg)
            businessListener?.let { listener ->
                try {
                    listener.javaClass.getMethod("onAdError", Int::class.java, String::class.java)
                        .invoke(listener, errorCode, errorMsg)
                } catch (e: Exception) {
                    // 方法不存在，忽略
                }
            }
        }
    }

    fun onPlatformAdStart(dataBean: Any?, platformType: Int) {
        OpLogUtil.d("OPAdLog", "平台广告开始请求: platformType=$platformType, positionId=${placementId}")
        // Stored before startCountDown and reportEvent, so the REQUEST event carries this platform
        // and data bean.
        this.platformType = platformType
        currentDataBean = dataBean
        startCountDown()
        reportEvent(AdEventType.REQUEST)
    }

    fun onPlatformAdSuccess(dataBean: Any?, platformType: Int) {
        OpLogUtil.d("OPAdLog", "平台广告请求成功: platformType=$platformType, positionId=${placementId}")
        // Cancelling here keeps onCountDownOver from firing for a request that succeeded.
        cancelCountDown()
        currentDataBean = dataBean
        reportEvent(AdEventType.REQUEST_SUCCESS)
    }

    /**
     * For example, errorType 1 reports REQUEST_FAIL and calls nothing on the listener, while
     * errorType 2 reports SHOW_FAIL and invokes onAdDisplayFailed(errorCode, errorMsg).
     */
    fun onPlatformAdError(dataBean: Any?, platformType: Int, errorType: Int, errorCode: Int, errorMsg: String,state:String) {
        OpLogUtil.e("OPAdLog", "平台广告错误: platformType=$platformType, errorType=$errorType, code=$errorCode, msg=$errorMsg, positionId=${placementId}")
        currentDataBean = dataBean
        reportEvent(
            if (errorType == 1) AdEventType.REQUEST_FAIL else AdEventType.SHOW_FAIL,
            errorMsg,
            state
        )
        // 只有在 errorType 不是 1（非请求失败）时才上报外层错误
        if (errorType != 1) {
            businessListener?.let { listener ->
                try {
                    listener.javaClass.getMethod("onAdDisplayFailed", Int::class.java, String::class.java)
                        .invoke(listener, errorCode, errorMsg)
                } catch (e: Exception) {
                    // 方法不存在，忽略
                }
            }
        }
    }

    fun onAdIntercept(data: Any?, state: String) {
        currentDataBean = data
        OpLogUtil.d("OPAdLog", "激励视频被拦截: ${placementId}")
        // Reports INTERCEPT and is not forwarded to the business listener.
        reportEvent(AdEventType.INTERCEPT, state = state)
    }

    fun onAdReady(isReady: Boolean = true) {
        OpLogUtil.d("OPAdLog", "激励视频广告已就绪: ${placementId}, ready=$isReady")
        // 根据准备状态上报相应的事件
        val state = if (isReady) "ready" else "not_ready"
        // For example, onAdReady(false) reports IS_READY with "not_ready", and a call with no
        // argument reports "ready".
        reportEvent(AdEventType.IS_READY, state)
    }

    fun onAdRevenue(dataBean: Any?) {
        currentDataBean = dataBean
        OpLogUtil.d("OPAdLog", "激励广告收入上报:")
        // Revenue is reported with the stored data bean and is not forwarded to the listener.
        reportEvent(AdEventType.REVENUE_SUCCESS)
    }

    override fun onCountDownOver() {
        OpLogUtil.w("OPAdLog", "请求超时: ${placementId}")
        // Code -1 marks the timeout, and it goes through onAdError's adError guard like any other
        // error.
        onAdError(-1, "Request timeout")
    }
}
