/*
 * Wraps an interstitial listener so that a successful load stores the ad in AdCacheManager before
 * the load callback continues. It builds a new listener from the original's placement ID and
 * business listener. Load and error then go to an optional WrappedInterstitialProxyListener, or to
 * the inherited handling when none is given.
 */
package com.game.opsdk.ad.dispatcher

import com.game.opsdk.ad.base.BaseDataAd
import com.game.opsdk.ad.cache.AdCacheManager
import com.game.opsdk.ad.model.AdNetWorkSourceType
import com.game.opsdk.ad.model.OPAdData
import com.game.opsdk.ad.proxy.InterstitialProxyListener
import com.game.opsdk.utils.log.OpLogUtil

class CacheableInterstitialProxyListener(
    original: InterstitialProxyListener,
    private val ad: BaseDataAd,
    private val opAdData: OPAdData,
    private val networkType: AdNetWorkSourceType,
    private val wrappedListener: WrappedInterstitialProxyListener? = null
) : InterstitialProxyListener(original.publicPlacementId, original.publicBusinessListener) {

    /**
     * Guards against caching the same ad twice if onAdLoad fires more than once.
     */
    private var hasCached = false

    /**
     * The elvis falls back to super only when wrappedListener is null, because the wrapper's
     * onAdLoad returns a non-null Unit.
     */
    override fun onAdLoad() {
        if (!hasCached) {
            hasCached = true
            AdCacheManager.cacheAd(ad, opAdData, networkType)
            OpLogUtil.d(
                "CacheableInterstitialProxyListener",
                "Cached interstitial ad: adUnitId=${opAdData.adUnitId}, networkType=$networkType"
            )
        }

        // 装饰器模式：调用被装饰的监听器或父类实现
        wrappedListener?.onAdLoad() ?: super.onAdLoad()
    }

    override fun onAdError(errorCode: Int, errorMsg: String) {
        wrappedListener?.onAdError(errorCode, errorMsg) ?: super.onAdError(errorCode, errorMsg)
    }


}
