/*
 * Holds the configuration and lifecycle flags that every ad type subclass shares. initFromAdData
 * copies the placement id and the request, waterfall and MibeFen switches out of
 * OPAdData.adUnitConfigs. The mark methods set the atomic flags that isAdReady and isAdShowing
 * read, and subclasses call these mark methods from their notify methods. destroy drops the
 * Activity reference and the ad data and clears the flags, but keeps the configuration.
 * mibeFenListener reads the stored switch together with the initializer state to decide whether
 * the ad's listener is replaced.
 */
package com.game.opsdk.ad.base

import android.app.Activity
import android.os.Handler
import com.game.opsdk.ad.mibefen.MibeFenAdListener
import com.game.opsdk.ad.mibefen.OPAppHbrInitializer
import com.game.opsdk.ad.model.OPAdData
import com.game.opsdk.utils.log.OpLogUtil
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 广告数据基类
 * 集成广告基础配置、状态管理和通用功能
 *
 * 功能职责:
 * 1. 广告配置管理 - 存储和管理广告的基础配置信息
 * 2. 广告状态管理 - 跟踪广告的加载、展示、关闭等状态
 * 3. 刷新策略管理 - 管理广告的自动刷新和重试策略
 * 4. Activity引用管理 - 管理广告关联的Activity引用
 * 5. 统计信息管理 - 管理广告的收益信息
 */
abstract class BaseDataAd {
    
    // === 广告配置基础信息 ===
    
    /** 广告位置ID */
    protected var currentPositionId: String = ""

    /** 广告位ID - 由 initFromAdData 填充 */
    internal var placementId: String = ""
    
    /** 广告平台ID - 当前使用的广告平台标识 */
    protected var currentPlatformId: Int = 0
    
    /** 广告类型 */
    protected var adType: Int = 0
    
    /** 广告宽度 */
    protected var adWidth: Int = 0
    
    /** 广告高度 */
    protected var adHeight: Int = 0
    
    /** 刷新间隔 */
    protected var refreshInterval: Int = 0
    
    // === 广告状态标识 ===
    
    /** 加载成功标识 - 标记广告是否加载成功并可以展示 */
    protected val isLoadSuccess = AtomicBoolean(false)
    
    /** 错误标识 - 标记广告加载或展示过程中是否发生错误 */
    protected val hasError = AtomicBoolean(false)
    
    /** 展示标识 - 标记广告是否已经展示给用户 */
    protected val hasShown = AtomicBoolean(false)
    
    /** 关闭标识 - 标记广告是否已经被关闭 */
    protected val hasClosed = AtomicBoolean(false)
    
    /** 奖励标识 - 标记用户是否已获得奖励（激励广告专用） */
    protected val hasReward = AtomicBoolean(false)
    
    // === 平台和统计信息 ===
    
    /** 当前平台名称 */
    protected var currentPlatformName: String = ""
    
    /** 广告eCPM */
    protected var currentEcpm: Double = 0.0

    /** 广告关联的Activity */
    protected var activity: Activity? = null
    
    /** Activity弱引用 - 避免内存泄漏 */
    protected var activityRef: WeakReference<Activity>? = null

    /** 广告数据 */
    internal var adData: OPAdData? = null

    /**
     * 重试处理器 - 用于延迟重试和自动刷新
     */
    protected var retryHandler: Handler? = null

    /** 重试任务 */
    protected var retryRunnable: Runnable? = null

    /** 重试次数 */
    private var retryAttempt: Int = 0
    
    // ========== 广告配置字段 ==========
    
    /** 拉取流程：关闭后是否拉取下次广告 */
    internal var reqAfterClose: Boolean = false
    
    /** 拉取流程：自动拉取广告间隔 */
    internal var reqAutoTime: Int = 0
    
    /** 拉取流程：拉取广告冷却时间 */
    protected var reqCdTime: Int = 0
    
    /** 拉取流程：拉广告最大时间 */
    protected var reqMaxTime: Int = 0

    /** 拉取流程：并发拉取次数 */
    protected var requestParallel: Int = 1

    /** 广告区域ID */
    var zoneId: String = ""
    
    /**
     * 是否开启分层瀑布流（配置值为1时开启）
     */
    protected var isWaterfallEnabled: Boolean = false
    
    /**
     * 瀑布流策略
     */
    protected var waterfallStrategy: Int = 0
    
    /**
     * 是否开启AppHarbr素材检测（配置值为1时开启）
     */
    protected var isMibeFenEnabled: Boolean = false
    
    /**
     * 是否上报展示数据
     */
    protected var isReportDisplayData: Boolean = true
    
    /**
     * 是否上报点击数据
     */
    protected var isReportClickData: Boolean = true
    
    /**
     * 广告拉取请求超时时间
     */
    protected var requestTimeout: Int = 15000

    protected var downloadTip: String = ""

    protected var platform: String = ""

    /**
     * 广告屏幕方向
     */
    protected var orientation: Int = 1

    /**
     * 广告的应用ID
     */
    protected var appId: String = ""

    /**
     * 广告数据的拉取访问id
     */
    protected var requestId: String = ""

    /**
     * 广告拉取的数量
     */
    protected var adCount: Int = 1

    /**
     * 广告的奖励名称，默认为"金币"
     */
    protected var rewardName: String = "金币"

    /**
     * 基础的应用ID
     */
    protected var baseAppId: String = ""

    /**
     * 基础的广告位ID
     */
    protected var basePositionId: String = ""
    
    /**
     * 广告状态
     */
    protected var adState: Int = 1

    protected fun getRetryAttempt(): Int {
        return retryAttempt
    }

    /**
     * The setter is public while the getter is protected, so outside callers can reset the attempt
     * count without being able to read it.
     */
    fun setRetryAttempt(retryAttempt: Int) {
        this.retryAttempt = retryAttempt
    }

    /**
     * 设置Activity引用
     * @param activity Activity实例
     */
    fun setActivityRef(activity: Activity) {
        // Only the weak reference is set here, so the ad does not keep the Activity alive through
        // it; destroy clears it.
        this.activityRef = WeakReference(activity)
    }
    
    /**
     * 从 OPAdData 初始化配置信息
     * 
     * @param adData OPAdData 对象
     */
    fun initFromAdData(adData: OPAdData) {
        // Calling this again overwrites every field below with the new unit's values, but it
        // leaves the state flags as they are; use resetState for those.
        val configs = adData.adUnitConfigs
        this.adData = adData
        
        // 基础信息
        this.placementId = adData.adUnitId
        
        // 广告配置字段
        adState = configs.adState
        // The config uses integers for switches, and only exactly 1 counts as on: 0, 2 or any
        // other value gives false. The waterfall and MibeFen switches below follow the same rule.
        reqAfterClose = configs.reqAfterCls == 1
        reqAutoTime = configs.reqAutoT
        reqCdTime = configs.reqCdT
        reqMaxTime = configs.reqMaxT
        // The default of 1 holds only until this runs; after that the config value is used as is.
        requestParallel = configs.requestParallel

        // 渠道和分层相关
        isWaterfallEnabled = configs.maxUsrLevelCtrl == 1
        waterfallStrategy = configs.maxWtfStrategy
        // Only the config switch is stored here; getIsMibeFenEnabled also requires the initializer
        // to be ready.
        isMibeFenEnabled = configs.mibefenMaterialSwitch == 1
        
        // 记录配置信息
        OpLogUtil.d("本次加载的广告位: positionId=$placementId, waterfallEnabled=$isWaterfallEnabled")
    }
    
    /**
     * 检查广告是否已准备就绪
     * @param sendEvent 是否写入广告展示位置和展示id
     * @param position 广告展示 条目位置
     * @param adShowId 广告展示id
     * @return true表示广告已加载成功、无错误且未关闭,可以展示
     */
    open fun isAdReady(sendEvent: Boolean = false, position: String? = null, adShowId: String? = null): Boolean {
        // With sendEvent true, a non-empty position or adShowId is written into adData before the
        // check. Null or empty values keep whatever was stored before, and nothing is written if
        // adData is null.
        if (sendEvent) {
            if (!position.isNullOrEmpty()){
                adData?.position = position
            }
            if (!adShowId.isNullOrEmpty()){
                adData?.adShowId = adShowId
            }
        }
        OpLogUtil.d("isAdReady:sendEvent = $sendEvent,   position =  ${adData?.position}, adShowId =  ${adData?.adShowId}")
        // All three flags must agree. For example, a loaded ad that later had markLoadFailed
        // called reports false, and so does a closed ad until markAsShowing or resetState clears
        // hasClosed. hasShown is not consulted here.
        return isLoadSuccess.get() && !hasError.get() && !hasClosed.get()
    }

    fun isAdShowing(): Boolean {
        // This is true from markShown until markClosed; markAsShowing clears hasClosed, so a
        // reshown ad counts as showing again.
        return hasShown.get() && !hasClosed.get()
    }

    /**
     * 重置广告状态
     */
    protected fun resetState() {
        // This clears all five flags and the eCPM, while placementId and the config fields keep
        // their values.
        isLoadSuccess.set(false)
        hasError.set(false)
        hasShown.set(false)
        hasClosed.set(false)
        hasReward.set(false)
        currentEcpm = 0.0
    }
    
    /**
     * 标记广告加载成功
     */
    protected fun markLoadSuccess() {
        // Clearing hasError lets a successful reload after a failure pass isAdReady again.
        isLoadSuccess.set(true)
        hasError.set(false)
    }
    
    /**
     * 标记广告加载失败
     */
    protected fun markLoadFailed() {
        // This sets both flags, so isAdReady returns false even if the ad had loaded earlier.
        isLoadSuccess.set(false)
        hasError.set(true)
    }


    protected fun markShown() {
        hasShown.set(true)
    }
    /**
     * This sets hasShown back to false, the reverse of markShown, so isAdShowing returns false
     * afterwards.
     */
    fun markShowed() {
        hasShown.set(false)
    }

    /**
     * 标记广告为正在展示状态
     * 同时重置关闭状态
     */
    fun markAsShowing() {
        // Clearing hasClosed lets an ad that was closed report true again from isAdShowing and
        // isAdReady.
        markShown()
        hasClosed.set(false)
        OpLogUtil.d("OPAdLog", "广告已标记为正在展示: $placementId")
    }

    /**
     * 标记广告已关闭
     */
    protected fun markClosed() {
        // The flag stays set until resetState or markAsShowing. BaseBannerAd.notifyAdClose uses it
        // to ignore repeated closes.
        hasClosed.set(true)
    }
    
    /**
     * 标记用户已获得奖励
     */
    protected fun markRewarded() {
        hasReward.set(true)
    }

    /**
     * The setter scales by 1000 and the getter returns the stored value: setting 0.0025 reads back
     * as 2.5, and writing a read value back multiplies it again.
     */
    var ecpmValue: Double
        get() = currentEcpm
        set(value) {
            currentEcpm = value * 1000
        }

    /**
     * 销毁广告：释放Activity引用、广告数据并重置状态
     */
    open fun destroy() {
        // The configuration fields and placementId survive destroy; only the reference, the data
        // and the flags are cleared.
        activityRef?.clear()
        activityRef = null
        adData = null
        resetState()
    }
    
    /**
     * OPAppHarBr是否已初始化且已开启
     * @return true表示已初始化且已开启，否则为false
     */
    fun getIsMibeFenEnabled(): Boolean {
        // Both conditions must hold; the config switch alone is not enough when the initializer
        // reports it is not initialized.
        return OPAppHbrInitializer.isInit() && isMibeFenEnabled
    }

    /**
     * MAX 广告的监听：素材检测开启时把广告交给 MibeFen 检测，返回引擎的监听，代替 [listener] 设给广告
     */
    @Suppress("UNCHECKED_CAST")
    protected fun <T : Any> mibeFenListener(ad: Any, adFormat: AdFormat, listener: T): T =
        if (getIsMibeFenEnabled()) MibeFen.setAd(ad, AdSdk.MAX, adFormat, listener, MibeFenAdListener(adData, zoneId), zoneId) as? T ?: listener else listener
}
