/*
 * Wraps the caller's AdListener for one load-then-show request. The first load result ends the
 * request: it removes and cancels the job stored under jobKey in OpAdSdk.loadAndShowJobs. It then
 * claims the callbackExecuted flag, which it shares with scheduleLoadTimeout. Last, it reports
 * through the Boolean callback: true or false from showAd on load, and false on failure. Display,
 * close, click, reward and revenue events pass straight to baseListener and never check the flag.
 */
package com.game.opsdk.ad

import android.app.Activity

import com.game.opsdk.ad.core.AdError
import com.game.opsdk.ad.core.AdListener
import com.game.opsdk.ad.core.AdReward
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.model.AdEvent
import com.game.opsdk.utils.log.OpLogUtil

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 用于 loadAndShow 的监听器，处理加载和展示状态
 */
internal class LoadAndShowAdListener(
    private val jobKey: String,
    private val callbackExecuted: AtomicBoolean,
    private val baseListener: AdListener,
    private val activityRef: WeakReference<Activity>,
    private val position: String?,
    private val adShowId: String?,
    private val listener: ((Boolean) -> Unit)?
) : AdListener {
    override fun onAdLoaded(adType: AdType, adUnitId: String, networkName: String?) {
        // The job is removed before the flag check, so even an ignored duplicate clears the map
        // entry. If the entry is already gone, remove returns null and nothing is cancelled.
        OpAdSdk.loadAndShowJobs.remove(jobKey)?.cancel()
        OpLogUtil.d("OPAdLog", "广告已加载，准备展示: $adType, $adUnitId")
        // Only the first of loaded, load-failed or timeout gets past this point. For example, if
        // the 5-second timeout already claimed the flag, a load at 6 s returns here. baseListener
        // then never hears of the load, and the ad is not shown.
        if (!callbackExecuted.compareAndSet(false, true)) {
            OpLogUtil.d("OPAdLog", "回调已执行，忽略重复的 onAdLoaded: $adType, $adUnitId")
            return
        }
        baseListener.onAdLoaded(adType, adUnitId, networkName)
        OpLogUtil.d("OPAdLog", "广告加载完成，自动展示: $adType, $adUnitId")
        // The Activity is weakly held; if it is gone, the result is false and nothing is shown. The
        // result callback is held strongly, so an inline lambda lives until it is called.
        val activity = activityRef.get()
        if (activity != null) {
            // The Boolean that showAd returns becomes the callback result unchanged.
            val showSuccess = OpAdSdk.showAd(adType, activity, adUnitId, position, adShowId)
            listener?.invoke(showSuccess)
        } else {
            OpLogUtil.w("OPAdLog", "Activity 已被回收，无法展示广告: $adType, $adUnitId")
            listener?.invoke(false)
        }
    }

    override fun onAdLoadFailed(adType: AdType, adUnitId: String, error: AdError) {
        OpAdSdk.loadAndShowJobs.remove(jobKey)?.cancel()
        // The same one-time guard as onAdLoaded. A failure that arrives after a load or a timeout
        // is dropped, and baseListener is not told.
        if (!callbackExecuted.compareAndSet(false, true)) {
            OpLogUtil.d("OPAdLog", "回调已执行，忽略重复的 onAdLoadFailed: $adType, $adUnitId")
            return
        }
        baseListener.onAdLoadFailed(adType, adUnitId, error)
        OpLogUtil.e("OPAdLog", "广告加载失败，无法展示: $adType, $adUnitId, ${error.message}")
        listener?.invoke(false)
    }

    /**
     * Events from here down are forwarded on every call, even after the timeout has fired.
     */
    override fun onAdDisplayed(adType: AdType, adUnitId: String, networkName: String?) {
        baseListener.onAdDisplayed(adType, adUnitId, networkName)
    }

    override fun onAdDisplayFailed(adType: AdType, adUnitId: String, error: AdError) {
        baseListener.onAdDisplayFailed(adType, adUnitId, error)
    }

    override fun onAdClosed(adType: AdType, adUnitId: String, networkName: String?) {
        baseListener.onAdClosed(adType, adUnitId, networkName)
    }

    override fun onAdClicked(adType: AdType, adUnitId: String, networkName: String?) {
        baseListener.onAdClicked(adType, adUnitId, networkName)
    }

    override fun onUserRewarded(adUnitId: String, reward: AdReward) {
        baseListener.onUserRewarded(adUnitId, reward)
    }

    override fun onAdRevenue(adType: AdType, adUnitId: String, adEvent: AdEvent) {
        baseListener.onAdRevenue(adType, adUnitId, adEvent)
    }
}
