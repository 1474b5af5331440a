/*
 * Acts as the single entry point for loading, showing, checking and destroying ads by unit id.
 * initialize builds a config manager and a load coordinator that share this object's loader cache.
 * loadAd hands requests to that coordinator, isAdReady and destroyAd read the same cache, and
 * showAd delegates to AdBiddingManager. A per-unit loading flag in loadingStates blocks duplicate
 * loads for a unit until showAd, closeBanner or destroy clears it. Before initialize, the public
 * operations other than isLoading, clearCache and destroy return false or do nothing.
 */
package com.game.opsdk.ad.manager

import android.app.Activity
import android.app.Application
import android.view.ViewGroup

import com.game.opsdk.ad.config.AdConfig
import com.game.opsdk.ad.config.AdConfigCollection
import com.game.opsdk.ad.config.AdConfigInitializer
import com.game.opsdk.ad.core.AdRequest
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.dispatcher.AdAutoRequestScheduler
import com.game.opsdk.ad.dispatcher.AdRequestDispatcher
import com.game.opsdk.ad.loader.UnifiedAdLoader
import com.game.opsdk.ad.loader.coordinator.AdLoadCoordinator
import com.game.opsdk.ad.util.AdRequestBuilder
import com.game.opsdk.utils.log.OpLogUtil

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object AdManager {
    private var isInitialized = false
    private var configManager: AdConfigManager? = null
    private var loadCoordinator: AdLoadCoordinator? = null
    private var application: Application? = null

    // ============ 工具方法 ============
    private val loadingStates = ConcurrentHashMap<String, Boolean>()

    /**
     * 检查广告是否正在加载请求中
     * @param adUnitId 广告单元ID
     * @return 是否正在加载请求中
     */
    fun isLoading(adUnitId: String): Boolean = loadingStates[adUnitId] == true
    /**
     * true stores an entry and false removes the key rather than storing false, so the map holds
     * only units in flight; isLoading compares with true, so a missing key reads as not loading.
     */
    internal fun setLoading(adUnitId: String, isLoading: Boolean) {
        if (isLoading) {
            loadingStates[adUnitId] = true
            OpLogUtil.d("OPAdLoad", "开始加载请求: $adUnitId")
        } else {
            loadingStates.remove(adUnitId)
            OpLogUtil.d("OPAdLoad", "结束加载请求: $adUnitId")
        }
    }

    // 用于缓存每个广告 ID 对应的加载器
    private val unifiedLoaderCache = mutableMapOf<String, UnifiedAdLoader>()
    // 预加载中的广告单元ID
    private val preloadingAds = mutableSetOf<String>()

    // 记录最后的有效 Activity
    private var lastActivityRef: WeakReference<Activity>? = null

    private var defaultConfig: AdConfig? = null

    /**
     * 初始化 SDK
     * @param application Application 实例
     * @param config 广告配置（可选）
     */
    fun initialize(
        application: Application,
        config: AdConfigCollection? = null
    ) {
        // Any later call is ignored, including its config argument, until destroy resets the flag.
        if (isInitialized) {
            OpLogUtil.w("OPAdLog", "AdManager 已初始化")
            return
        }

        this.application = application
        

        configManager = AdConfigManager(application)
        // The coordinator receives this object's loader cache map itself, so isAdReady and
        // destroyAd look up whatever entries it holds; the non-null assertion relies on the
        // assignment on the line above.
        loadCoordinator = AdLoadCoordinator(configManager!!, unifiedLoaderCache, application)

        // 初始化默认配置
        defaultConfig = AdConfigInitializer.initializeProviders(config)

        isInitialized = true
        OpLogUtil.d("OPAdLog", "AdManager 初始化完成")
    }

    /**
     * 检查是否已初始化
     */
    fun isInitialized(): Boolean = isInitialized

    // ============ 统一加载广告 ============

    /**
     * 统一加载广告方法 <br/>
     * 内部调用 [com.game.opsdk.ad.loader.coordinator.AdLoadCoordinator.loadAdWithConfig] 获取配置并加载
     * @param request 广告请求，包含所有必要信息
     * @param callback 加载回调（可选）
     * @return 是否成功启动加载
     */
    fun loadAd(request: AdRequest, callback: ((Boolean) -> Unit)? = null): Boolean {
        if (!isInitialized) {
            OpLogUtil.e("OPAdLog", "AdManager 未初始化")
            callback?.invoke(false)
            return false
        }

        val adUnitId = request.adUnitId

        // 检查是否有进行中的加载请求，如果有则跳过（使用全局静态 map）
        if (isLoading(adUnitId)) {
            // A skipped duplicate is reported to the callback as false, the same as a failure.
            OpLogUtil.d("OPAdLoad", "当前有进行中的加载请求，跳过本次加载: $adUnitId")
            callback?.invoke(false)
            return false
        }
        
        // 保存最后的有效 Activity
        val activity = request.activity
        if (activity != null) {
            lastActivityRef = WeakReference(activity)
        }
        
        // 使用 AdLoadCoordinator 统一处理流程
        val coordinator = loadCoordinator ?: run {
            OpLogUtil.e("OPAdLoad", "加载协调器未初始化")
            callback?.invoke(false)
            return false
        }
        // true means only that the request was handed to the coordinator; the callback is passed
        // along, and the coordinator decides whether and when to invoke it.
        OpLogUtil.d("OPAdLoad", "加载广告")
        coordinator.loadAdWithConfig(request, callback)
        return true
    }

    // ============ 重新加载广告 ============
    /**
     * 重新加载广告
     * @param adType 广告类型
     * @param activity Activity
     * @param adUnitId 广告单元ID（可选）
     */
    fun reloadAd(adType: AdType, activity: Activity, adUnitId: String? = null): Boolean {
        if (!isInitialized) {
            OpLogUtil.e("OPAdLog", "AdManager 未初始化")
            return false
        }
        // Banners are excluded from reloading here and are instead loaded through createBanner
        // View.
        if (adType==AdType.BANNER) {
            OpLogUtil.d("OPAdLog", "Banner广告不开启自动请求: $adUnitId")
            return false
        }

        // 检查是否有进行中的加载请求，如果有则跳过（使用全局静态 map）
        if (adUnitId != null && isLoading(adUnitId)) {
            // When adUnitId is null, this check is skipped, and only loadAd's own check applies to
            // the unit id that the builder puts in the request.
            OpLogUtil.d("OPAdLog", "当前有进行中的加载请求，跳过本次重新加载: $adUnitId")
            return false
        }

        val request = AdRequestBuilder.buildLoadRequest(
            adType = adType,
            activity = activity,
            adUnitId = adUnitId
        )
        OpLogUtil.d("OPAdLog", "重新加载广告")
        // 使用 loadAd 统一处理
        if (request != null) {
            loadAd(request)
        }
        // Returns true once past the guards, even when the builder gives null or loadAd skips the
        // request.
        return true
    }

    // ============ 统一显示广告（带竞价流程） ============
    /**
     * 统一显示广告（带竞价流程）
     * 
     * 由竞价管理器处理竞价流程和展示，没有缓存时返回 false
     * 
     * @param request 广告请求，包含所有必要信息（Activity 等）
     * @return 是否成功显示
     */
    fun showAd(request: AdRequest): Boolean {
        if (!isInitialized) {
            OpLogUtil.e("OPAdShow", "AdManager 未初始化")
            return false
        }

        val adUnitId = request.adUnitId
        val activity = request.activity ?: run {
            OpLogUtil.e("OPAdShow", "展示广告需要 Activity")
            return false
        }

        // The loading flag is cleared before showing so that a later loadAd for this unit is not
        // skipped; the result comes from the bidding manager, whose fallback only logs and returns
        // false.
        lastActivityRef = WeakReference(activity)

        // 清除加载状态
        setLoading(adUnitId, false)


        // 使用竞价管理器统一处理竞价流程和展示
        return AdBiddingManager.showAdWithBidding(
            adType = request.adType,
            activity = activity,
            adUnitId = adUnitId,
            adShowId = request.adShowId,
            position = request.position,
            fallbackShow = {
                OpLogUtil.d("OPAdShow", "未找到缓存广告: $adUnitId，返回 false")
                false
            }
        )
    }

    // ============ 统一检查广告是否就绪 ============
    /**
     * 检查广告是否就绪
     * @param adType 广告类型
     * @param adUnitId 广告单元ID
     * @param sendEvent 是否发送事件（默认 false）
     * @param position 广告位置（可选，用于事件）
     * @param adShowId 广告展示ID（可选，用于事件）
     */
    fun isAdReady(
        adType: AdType,
        adUnitId: String,
        sendEvent: Boolean = false,
        position: String? = null,
        adShowId: String? = null
    ): Boolean {
        if (!isInitialized) {
            return false
        }

        // Units that never got a loader, or whose loader destroyAd removed, are reported as not
        // ready.
        val loader = unifiedLoaderCache[adUnitId] ?: return false
        return loader.isAdReady(adUnitId, adType, sendEvent, position, adShowId)
    }

    /**
     * 创建横幅广告视图
     * @param request 广告请求
     * @param container 横幅广告容器
     * @return 是否成功启动加载
     */
    fun createBannerView(request: AdRequest, container: ViewGroup): Boolean {
        if (!isInitialized) {
            OpLogUtil.e("OPAdLog", "AdManager 未初始化")
            return false
        }

        val adUnitId = request.adUnitId
        request.activity ?: run {
            OpLogUtil.e("OPAdLog", "创建横幅广告视图需要 Activity")
            return false
        }

        // 将容器放入 extras 传给加载流程
        val extras = request.extras?.toMutableMap() ?: mutableMapOf()
        // The extras are copied so the caller's map is not modified, and the container travels to
        // the loader under the "container" key; the callback only logs, and the method returns
        // loadAd's result.
        extras["container"] = container
        return loadAd(request.copy(extras = extras)) { success ->
            if (success) {
                OpLogUtil.d("OPAdLog", "横幅广告加载已启动: $adUnitId")
            } else {
                OpLogUtil.e("OPAdLog", "横幅广告加载失败: $adUnitId")
            }
        }
    }

    /**
     * 关闭横幅广告
     * @param adUnitId 广告单元ID
     */
    fun closeBanner(adUnitId: String) {
        if (!isInitialized) return

        // Clears the loading flag and destroys the banner through the dispatcher, while the unit's
        // cached loader is kept, unlike in destroyAd.
        setLoading(adUnitId, false)
        AdRequestDispatcher.destroyBanner(adUnitId)
    }


    /**
     * 检查是否需要展示隐私选项
     */
    fun isPrivacyOptionsRequired(): Boolean {
        // Only the "max" provider factory is consulted, and a missing factory yields false.
        if (!isInitialized) {
            return false
        }
        // 使用 max 的 provider
        return AdConfigInitializer.getProviderFactory("max")?.isPrivacyOptionsRequired() ?: run { false }
    }

    /**
     * 展示隐私选项页面
     */
    fun presentPrivacyOptionsForm() {
        if (!isInitialized) return

        // 使用 max 的 provider
        AdConfigInitializer.getProviderFactory("max")?.presentPrivacyOptionsForm()
    }


    // ============ 销毁广告（用于手动销毁） ============
    /**
     * 销毁广告
     * @param adType 广告类型
     * @param adUnitId 广告单元ID
     */
    fun destroyAd(adType: AdType, adUnitId: String) {
        if (!isInitialized) return

        // 销毁 Banner
        if (adType == AdType.BANNER) {
            AdRequestDispatcher.destroyBanner(adUnitId)
        }

        // 销毁加载器并移除缓存
        val entry = unifiedLoaderCache[adUnitId]
        // Destroys the loader before removing it so it is not dropped while still active; the
        // unit's loading flag is left as it is.
        if (entry != null) {
            entry.destroy()
            unifiedLoaderCache.remove(adUnitId)
        }
    }


    // ============ 清理广告缓存（用于手动清理） ============
    /**
     * 清理广告缓存
     * 
     * @param adUnitId 广告单元ID，如果为null则清理所有广告缓存
     */
    fun clearCache(adUnitId: String? = null) {
        // Touches only the preloadingAds set, not the loaders or loading flags, and runs without
        // an initialization check.
        if (adUnitId != null) {
            preloadingAds.remove(adUnitId)
        } else {
            preloadingAds.clear()
        }
        OpLogUtil.d("OPAdLog", "广告缓存已清除: ${adUnitId ?: "全部"}")
    }

    /**
     * 销毁 SDK
     */
    fun destroy() {
        // 销毁所有加载器
        unifiedLoaderCache.values.forEach { it.destroy() }
        // Loaders are destroyed before the map is cleared; after provider factories and the
        // scheduler are torn down, the flag is reset last so initialize can run again.
        unifiedLoaderCache.clear()

        // 清理 providerFactory
        AdConfigInitializer.destroy()

        // 清理 Scheduler
        AdAutoRequestScheduler.destroy()

        // 清空最后 Activity 引用
        lastActivityRef = null
        
        preloadingAds.clear()
        application = null
        defaultConfig = null
        configManager = null
        loadCoordinator = null
        loadingStates.clear()
        isInitialized = false

        OpLogUtil.d("OPAdLog", "AdManager 已销毁")
    }
}
