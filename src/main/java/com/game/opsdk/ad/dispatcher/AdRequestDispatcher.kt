/*
 * Routes reward, interstitial and banner load requests for an ad unit to MAX zones built by
 * factories registered under the key "max". dispatch checks the MAX config and provider, then on
 * the main-thread scope waits for the provider to initialize before startLoad picks the path:
 * mediation alone, or a waterfall stage whose per-zone results are folded through
 * waterfallFailures into one report, after which loadMediation runs with the same listener after
 * reset. loadZone creates one ad per zone and wraps the caller's listener so each load lands in
 * the cache. Banners are also tracked in bannerAds until destroyBanner or destroy closes them.
 */
package com.game.opsdk.ad.dispatcher

import android.app.Activity
import android.view.ViewGroup
import com.game.opsdk.ad.base.BaseBannerAd
import com.game.opsdk.ad.base.BaseDataAd
import com.game.opsdk.ad.base.BaseInterstitialAd
import com.game.opsdk.ad.base.BaseRewardAd
import com.game.opsdk.ad.cache.AdCacheManager
import com.game.opsdk.ad.config.AdConfigParam
import com.game.opsdk.ad.config.AdErrorCode
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.model.AdNetWorkSourceType
import com.game.opsdk.ad.model.AdZoneIdInfo
import com.game.opsdk.ad.model.OPAdData
import com.game.opsdk.ad.provider.AdProviderFactory
import com.game.opsdk.ad.provider.max.MaxAdProvider
import com.game.opsdk.ad.provider.max.MaxBannerAd
import com.game.opsdk.ad.proxy.BannerProxyListener
import com.game.opsdk.ad.proxy.BaseProxyListener
import com.game.opsdk.ad.proxy.InterstitialProxyListener
import com.game.opsdk.ad.proxy.RewardVideoProxyListener
import com.game.opsdk.ad.util.MaxKeyExtractor
import com.game.opsdk.ad.waterfall.EcpmCache
import com.game.opsdk.ad.waterfall.SamplingAlgorithm
import com.game.opsdk.ad.waterfall.WaterfallFailureTracker
import com.game.opsdk.utils.log.OpLogUtil
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * 广告请求分发器
 *
 * 按广告位配置把一次加载分发到 MAX：
 * 1. 延迟初始化 MAX 提供商并等待 SDK 就绪（就绪后注册广告工厂）
 * 2. 开启分层（maxUsrLevelCtrl == 1 且已有 eCPM）时，先按 eCPM 采样 non-bidder 广告位并行加载（Waterfall 阶段），
 *    阶段结果只回报一次
 * 3. 再加载 mediation 广告位（Mediation 阶段）
 * 加载成功的广告进入 AdCacheManager，由 AdBiddingManager 按 eCPM 竞价展示。
 */
object AdRequestDispatcher {

    /**
     * Maps a platform name to an ad constructor; create only reads the "max" entry, and a second
     * registration for the same platform replaces the first.
     */
    private val rewardAdFactories = ConcurrentHashMap<String, (OPAdData) -> BaseRewardAd>()
    private val interstitialAdFactories = ConcurrentHashMap<String, (OPAdData) -> BaseInterstitialAd>()
    private val bannerAdFactories = ConcurrentHashMap<String, (OPAdData) -> BaseBannerAd>()

    /** 当前展示的横幅广告（每个 mediation 广告位一个），按外层广告位 ID */
    private val bannerAds = ConcurrentHashMap<String, MutableList<BaseBannerAd>>()

    /** 进行中的 Waterfall 阶段：采样列表 -> 失败次数 */
    private val waterfallFailures = Collections.synchronizedMap(IdentityHashMap<List<*>, Int>())

    /**
     * SupervisorJob keeps one failed load coroutine from cancelling the others, and
     * Dispatchers.Main runs the initialization wait and startLoad on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun registerRewardAdFactory(platform: String, factory: (OPAdData) -> BaseRewardAd) {
        rewardAdFactories[platform] = factory
    }

    fun registerInterstitialAdFactory(platform: String, factory: (OPAdData) -> BaseInterstitialAd) {
        interstitialAdFactories[platform] = factory
    }

    fun registerBannerAdFactory(platform: String, factory: (OPAdData) -> BaseBannerAd) {
        bannerAdFactories[platform] = factory
    }

    /**
     * Each load returns true once the load is scheduled, not when an ad arrives; the outcome
     * reaches the listener later.
     */
    fun loadRewardVideo(activity: Activity, adData: OPAdData, listener: RewardVideoProxyListener): Boolean =
        dispatch(activity, adData, listener, AdType.REWARDED, null)

    fun loadInterstitial(activity: Activity, adData: OPAdData, listener: InterstitialProxyListener): Boolean =
        dispatch(activity, adData, listener, AdType.INTERSTITIAL, null)

    fun loadBanner(activity: Activity, adData: OPAdData, container: ViewGroup, listener: BannerProxyListener): Boolean =
        dispatch(activity, adData, listener, AdType.BANNER, container)

    /**
     * 取得（必要时创建并初始化）MAX 提供商，等它就绪后开始加载
     */
    private fun dispatch(
        activity: Activity,
        adData: OPAdData,
        listener: BaseProxyListener,
        type: AdType,
        container: ViewGroup?
    ): Boolean {
        // The listener is given the unit's data before any load path can call it back.
        listener.setAdData(adData)
        MaxKeyExtractor.extractMaxKey(adData)
        // Without a MAX config or a MaxAdProvider nothing is launched and the caller gets false;
        // the listener hears nothing in that case.
        val config = AdConfigParam.maxConfig ?: run {
            OpLogUtil.e("OPAdLog", "MAX 配置为空: ${adData.adUnitId}")
            return false
        }
        val provider = AdProviderFactory.createProvider(activity.application, config) as? MaxAdProvider ?: run {
            OpLogUtil.e("OPAdLog", "MAX 提供商不可用: ${adData.adUnitId}")
            return false
        }
        // Launched rather than awaited, so dispatch returns before initialization finishes; a
        // failed init is reported as INIT_NOT_INITIALIZED through the listener instead of as a
        // false return.
        scope.launch {
            if (ensureMaxAdProviderInitializedLambda(provider, adData)) {
                startLoad(activity, adData, listener, type, container)
            } else {
                listener.onAdError(AdErrorCode.INIT_NOT_INITIALIZED.toInt(), "MAX SDK 未初始化")
            }
        }
        return true
    }

    /**
     * coroutineScope makes this return only after the wait, and any coroutine it starts in that
     * scope, has finished.
     */
    suspend fun suspendEnsureMaxAdProviderInitialized(provider: MaxAdProvider, adData: OPAdData): Boolean =
        coroutineScope { waitForMaxAdProviderInitialization(provider, adData) }

    /**
     * 屏蔽本广告位类型的 MAX 广告位给 B2B 平台
     */
    fun handleB2BAdUnitDisable(adData: OPAdData) {
        // Takes the MAX zone ids for the unit's own ad type and hands them to
        // disableB2BAdUnitIdsByAdType for that same type.
        val zoneIds = MaxKeyExtractor.getMaxZoneIdByAdType(adData, adData.adType)
        MaxKeyExtractor.disableB2BAdUnitIdsByAdType(adData.adType, zoneIds)
    }

    /**
     * Collects zones from every waterfall entry whose max block has the given network type. For
     * example, with one mediation entry listing one zone and one non-bidder entry listing three
     * priced zones, NON_BIDDER yields the three; zones with an empty zoneId are dropped.
     */
    private fun zonesOf(adData: OPAdData, networkType: AdNetWorkSourceType): List<AdZoneIdInfo> =
        adData.adWaterfallList.mapNotNull { it.max }
            .filter { it.networkType == networkType.value }
            .flatMap { it.basicParamList }
            .filter { it.zoneId.isNotEmpty() }

    private fun startLoad(
        activity: Activity,
        adData: OPAdData,
        listener: BaseProxyListener,
        type: AdType,
        container: ViewGroup?
    ) {
        val mediationZones = zonesOf(adData, AdNetWorkSourceType.MEDIATION)
        // A unit with no recorded eCPM reads 0.0, which keeps the waterfall off until an eCPM has
        // been recorded for it.
        val ecpm = EcpmCache.getOrDefault(adData.adUnitId, 0.0)
        // Same rule as AdLoadCoordinator, which then waits for a waterfall and a mediation result.
        val waterfallEnabled = adData.adUnitConfigs.maxUsrLevelCtrl == 1 && ecpm > 0
        if (!waterfallEnabled) {
            loadMediation(activity, adData, mediationZones, listener, type, container)
            return
        }
        if (type == AdType.BANNER) {
            // A banner has no waterfall stage: it ends unfilled, then the mediation stage follows.
            listener.onAdError(AdErrorCode.AD_LOAD_NO_FILL.toInt(), "横幅广告没有分层瀑布流")
            listener.reset()
            loadMediation(activity, adData, mediationZones, listener, type, container)
            return
        }
        // The last request's failed floor prices feed the sampler only when every zone of that
        // request failed; otherwise the sampler gets an empty list.
        val candidates = zonesOf(adData, AdNetWorkSourceType.NON_BIDDER).sortedWith(FloorPriceComparator())
        val failedPrices = if (WaterfallFailureTracker.wasLastRequestAllFailed(adData.adUnitId)) {
            WaterfallFailureTracker.getLastFailedPrices(adData.adUnitId)
        } else {
            emptyList()
        }
        val sampledIds = SamplingAlgorithm.sampleAdUnits(candidates, ecpm, failedPrices)
        // Sampled ids are mapped back to zone objects in the sampler's order; an id not among the
        // candidates is dropped.
        val sampled = sampledIds.mapNotNull { id -> candidates.firstOrNull { it.zoneId == id } }
        OpLogUtil.d("OPAdMAXWat", "Waterfall 阶段: ${adData.adUnitId}, eCPM=$ecpm, 广告位=$sampledIds")
        // With nothing sampled, the stage ends at once as a failure: the empty list skips the
        // failure map and goes straight to reporting no fill and loading mediation.
        if (sampled.isEmpty()) {
            onWaterfallLoadResult(sampled, adData, activity, mediationZones, listener, type, false)
            return
        }
        // The entry must exist before any zone load starts, since a result that finds no entry is
        // ignored. The map compares keys by identity, so this exact list instance is the stage's
        // key.
        waterfallFailures[sampled] = 0
        val callback = WaterfallLoadResultCallback(sampled, adData, activity, mediationZones, listener, type)
        // Waterfall zones load without a container and report through the callback, not straight
        // to the caller.
        sampled.forEach { zone ->
            loadZone(activity, adData, zone.zoneId, AdNetWorkSourceType.NON_BIDDER, listener, type, null, callback)
        }
    }

    /**
     * 每个 Waterfall 广告位的加载结果；第一个成功或全部失败时结束该阶段，再开始 Mediation 阶段
     */
    fun onWaterfallLoadResult(
        list: List<*>,
        data: OPAdData,
        activity: Activity,
        secondList: List<*>,
        listener: BaseProxyListener,
        type: AdType,
        result: Boolean
    ): Any? {
        // Counting example with three sampled zones: failures go from 0 to 1 to 2, and the third
        // failure (2 + 1 is not below 3) ends the stage, while a success at any point ends it at
        // once. Once the entry is removed, later results from the same stage return early, so the
        // stage is reported only once.
        if (list.isNotEmpty()) {
            synchronized(waterfallFailures) {
                val failures = waterfallFailures[list] ?: return null
                if (!result && failures + 1 < list.size) {
                    waterfallFailures[list] = failures + 1
                    return null
                }
                waterfallFailures.remove(list)
            }
        }
        if (result) {
            WaterfallFailureTracker.recordSuccess(data.adUnitId)
            listener.onAdLoad()
        } else {
            // The cast assumes the list holds AdZoneIdInfo, as the sampled list built in startLoad
            // does.
            WaterfallFailureTracker.recordFailure(data.adUnitId, list.size, list.map { (it as AdZoneIdInfo).floorPrice })
            listener.onAdError(AdErrorCode.AD_LOAD_NO_FILL.toInt(), "Waterfall 广告位全部加载失败")
        }
        // The mediation stage reports through the same listener again.
        listener.reset()
        // Mediation follows whether the waterfall succeeded or failed; it gets no container
        // because banners never reach the waterfall stage.
        @Suppress("UNCHECKED_CAST")
        loadMediation(activity, data, secondList as List<AdZoneIdInfo>, listener, type, null)
        // Always returns null; callers rely only on the side effects.
        return null
    }

    private fun loadMediation(
        activity: Activity,
        adData: OPAdData,
        zones: List<AdZoneIdInfo>,
        listener: BaseProxyListener,
        type: AdType,
        container: ViewGroup?
    ) {
        // No mediation zones means an AD_UNIT_ID_NOT_FOUND error, even after a waterfall success
        // has already been reported through the same listener.
        if (zones.isEmpty()) {
            OpLogUtil.e("OPAdLog", "没有 mediation 广告位: ${adData.adUnitId}")
            listener.onAdError(AdErrorCode.AD_UNIT_ID_NOT_FOUND.toInt(), "没有 mediation 广告位")
            return
        }
        // A new banner load replaces the unit's banners from the last one; this load's zones all keep theirs.
        if (type == AdType.BANNER) destroyBanner(adData.adUnitId)
        zones.forEach { zone ->
            loadZone(activity, adData, zone.zoneId, AdNetWorkSourceType.MEDIATION, listener, type, container, null)
        }
    }

    /**
     * 用注册的工厂创建广告并加载一个广告位；Waterfall 的结果经 [waterfallCallback] 汇总，不直接回报给外层
     */
    private fun loadZone(
        activity: Activity,
        adData: OPAdData,
        zoneId: String,
        networkType: AdNetWorkSourceType,
        listener: BaseProxyListener,
        type: AdType,
        container: ViewGroup?,
        waterfallCallback: WaterfallLoadResultCallback?
    ) {
        // Forwards a zone's load result to the waterfall callback; for mediation zones the
        // callback is null, so the result goes nowhere here.
        val onResult: (Boolean) -> Unit = { waterfallCallback?.invoke(it) }
        when (type) {
            AdType.REWARDED -> {
                // The cast relies on loadRewardVideo having passed a RewardVideoProxyListener for
                // REWARDED. A factory miss returns the listener's onAdError result and ends only
                // this zone.
                val original = listener as RewardVideoProxyListener
                val ad = create(rewardAdFactories, adData, zoneId) ?: return listener.onAdError(AdErrorCode.AD_LOAD_FAILED.toInt(), "未注册激励视频工厂")
                // For a waterfall zone, the cacheable listener gets a second, fresh listener for
                // the same placement whose outcome goes to onResult, which keeps the per-zone
                // result away from the caller's listener; mediation zones pass null.
                val wrapped = waterfallCallback?.let {
                    WrappedRewardVideoProxyListener(RewardVideoProxyListener(original.publicPlacementId, null), onResult)
                }
                ad.loadRewardVideo(activity, zoneId, CacheableRewardVideoProxyListener(original, ad, adData, networkType, wrapped))
            }
            AdType.INTERSTITIAL -> {
                val original = listener as InterstitialProxyListener
                val ad = create(interstitialAdFactories, adData, zoneId) ?: return listener.onAdError(AdErrorCode.AD_LOAD_FAILED.toInt(), "未注册插屏工厂")
                val wrapped = waterfallCallback?.let {
                    WrappedInterstitialProxyListener(InterstitialProxyListener(original.publicPlacementId, null), onResult)
                }
                val cacheable = CacheableInterstitialProxyListener(original, ad, adData, networkType, wrapped)
                // Unlike the rewarded path, here the cacheable listener is given the unit's data
                // before the load starts.
                cacheable.setAdData(adData)
                ad.loadInterstitial(activity, adData, zoneId, cacheable)
            }
            AdType.BANNER -> {
                val ad = create(bannerAdFactories, adData, zoneId) ?: return listener.onAdError(AdErrorCode.AD_LOAD_FAILED.toInt(), "未注册横幅工厂")
                // The list is created once per unit and is synchronized, because loads for several
                // zones add to it; destroyBanner later closes everything in it.
                bannerAds.getOrPut(adData.adUnitId) { Collections.synchronizedList(mutableListOf()) }.add(ad)
                // Cached from the start; the cache counts it only once it has loaded.
                AdCacheManager.cacheAd(ad, adData, networkType)
                // Banners report straight to the caller's listener, since they never take part in
                // the waterfall.
                ad.loadBanner(activity, zoneId, container, listener as BannerProxyListener)
            }
            else -> listener.onAdError(AdErrorCode.AD_REQUEST_INVALID_PARAMS.toInt(), "不支持的广告类型: $type")
        }
    }

    /**
     * Builds one ad per zone: the factory's result is initialized from the unit's data and given
     * this zone's id, so zones of one unit never share an ad object. A missing "max" factory gives
     * null, and the caller then reports AD_LOAD_FAILED.
     */
    private fun <T : BaseDataAd> create(factories: Map<String, (OPAdData) -> T>, adData: OPAdData, zoneId: String): T? {
        val factory = factories["max"] ?: run {
            OpLogUtil.e("OPAdLog", "未注册 MAX 广告工厂: ${adData.adUnitId}")
            return null
        }
        return factory(adData).apply {
            initFromAdData(adData)
            this.zoneId = zoneId
        }
    }

    /**
     * close is called only on a MaxBannerAd; any other banner is just removed from the cache.
     */
    private fun closeBanner(banner: BaseBannerAd) {
        (banner as? MaxBannerAd)?.close()
        // Removing the banner from the cache also destroys it.
        AdCacheManager.removeCacheByAd(banner)
    }

    /**
     * 关闭并销毁横幅广告
     */
    fun destroyBanner(adUnitId: String) {
        // Removing the entry before closing means a load that starts meanwhile gets a new list; a
        // unit with no banners is a no-op.
        bannerAds.remove(adUnitId)?.let { banners ->
            banners.forEach { closeBanner(it) }
            OpLogUtil.d("OPAdLog", "横幅广告已关闭: $adUnitId")
        }
    }

    fun destroy() {
        // cancelChildren stops pending init waits but leaves the scope's job active, so later
        // dispatch calls can still launch.
        scope.coroutineContext.cancelChildren()
        // The keys are copied first because destroyBanner removes entries from the map being
        // walked.
        bannerAds.keys.toList().forEach { destroyBanner(it) }
        // With the entries gone, results still arriving from a running waterfall stage find no
        // entry and are ignored.
        waterfallFailures.clear()
    }
}
