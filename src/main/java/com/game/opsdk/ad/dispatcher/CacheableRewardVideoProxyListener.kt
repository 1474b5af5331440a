/*
 * Reward-video counterpart of the cacheable interstitial listener. The first successful load
 * caches the ad through AdCacheManager. Load and error then go to the optional
 * WrappedRewardVideoProxyListener, or to the inherited handling when none is given.
 */
package com.game.opsdk.ad.dispatcher

import com.game.opsdk.ad.base.BaseDataAd
import com.game.opsdk.ad.cache.AdCacheManager
import com.game.opsdk.ad.model.AdNetWorkSourceType
import com.game.opsdk.ad.model.OPAdData
import com.game.opsdk.ad.proxy.RewardVideoProxyListener
import com.game.opsdk.utils.log.OpLogUtil

class CacheableRewardVideoProxyListener(
    original: RewardVideoProxyListener,
    private val ad: BaseDataAd,
    private val opAdData: OPAdData,
    private val networkType: AdNetWorkSourceType,
    private val wrappedListener: WrappedRewardVideoProxyListener? = null
) : RewardVideoProxyListener(original.publicPlacementId, original.publicBusinessListener) {

    private var hasCached = false

    /**
     * Attaches opAdData during construction, so it is already set when any load or error callback
     * arrives.
     */
    init {
        setAdData(opAdData)
    }

    override fun onAdLoad() {
        if (!hasCached) {
            hasCached = true
            AdCacheManager.cacheAd(ad, opAdData, networkType)
            OpLogUtil.d(
                "CacheableRewardVideoProxyListener",
                "Cached reward ad: adUnitId=${opAdData.adUnitId}, networkType=$networkType"
            )
        }
        // super runs only when wrappedListener is null; supplying a wrapper suppresses it.
        wrappedListener?.onAdLoad() ?: super.onAdLoad()
    }

    override fun onAdError(errorCode: Int, errorMsg: String) {
        wrappedListener?.onAdError(errorCode, errorMsg) ?: super.onAdError(errorCode, errorMsg)
    }


}
