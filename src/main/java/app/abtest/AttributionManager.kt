/*
 * Holds the registered attribution providers, keyed by each AttributionResult's a value, and
 * brings one of them up as the active provider. Callers register providers, set callback and
 * dataListener, then call initWithFallback or initProvider. initProvider checks that the vendor
 * class can be loaded, hands the manager's callback to the provider and only then initializes it.
 * Conversion data reaches dataListener through notifyDataReceived, and logEvent forwards events to
 * every registered provider, not just the active one. A single shared instance comes from
 * getInstance.
 */
package app.abtest

import com.game.opsdk.core.param.BaseGlobalParam
import com.game.opsdk.utils.log.OpLogUtil

/**
 * 归因SDK管理器
 */
class AttributionManager internal constructor() {
    /**
     * Registering the same type twice replaces the earlier provider.
     */
    private val providers = mutableMapOf<String, AnalyticsSdk>()
    @JvmField
    var provider: AnalyticsSdk? = null
    @JvmField
    var dataListener: ((MutableMap<String, Any?>) -> Unit)? = null
    /**
     * Copied into a provider only when initProvider runs, so changes made afterwards do not reach
     * an already initialized provider.
     */
    @JvmField
    var callback: AttributionListener? = null
    /**
     * Set once by whichever init method runs first and never reset, so later calls keep the first
     * timestamp.
     */
    var initStartTime: Long? = null
        private set

    /** 安装来源 */
    val installSource: String get() = BaseGlobalParam.installSource

    /** 当前归因 SDK 的设备 ID */
    fun getAttributionId(): String? = provider?.deviceId


    /**
     * 注册归因SDK提供者
     */
    fun registerProvider(type: AttributionResult, provider: AnalyticsSdk) {
        providers[type.a] = provider
        OpLogUtil.d("AttributionManager", "Registered attribution provider: ${type.b}")
    }

    /**
     * 初始化归因SDK，如果首选方案不可用则回退到其他方案
     *
     * @param preferredType 首选归因方案
     * @param appKey SDK密钥
     * @param appToken SDK令牌（Adjust使用）
     * @param adjustDebug 是否启用调试模式
     * @param customUserId 自定义用户ID
     * @return 成功初始化的归因方案，如果都不可用则返回null
     */
    /**
     * 初始化归因 SDK（带回退机制）
     *
     * 如果首选方案不可用，会自动尝试其他可用的方案
     *
     * @param preferredType 首选的归因方案
     * @param appKey 归因 SDK 的 App Key
     * @param appToken Adjust 的 App Token（可选，如果 appKey 相同可以不传）
     * @param adjustDebug 是否启用调试模式
     * @param customUserId 自定义用户 ID
     * @return 实际使用的归因方案，如果所有方案都不可用则返回 null
     */
    fun initWithFallback(
        preferredType: AttributionResult,
        appKey: String,
        appToken: String?,
        adjustDebug: Boolean,
        customUserId: String?
    ): AttributionResult? {
        // 记录归因 SDK 初始化开始时间
        if (initStartTime == null) {
            initStartTime = System.currentTimeMillis()
            OpLogUtil.d("AttributionManager", "Attribution SDK safe initialization started at: $initStartTime")
        }

        // 首先检查首选方案是否可用
        val isAvailable = when (preferredType) {
            // Availability is decided only by whether the vendor's entry class can be loaded;
            // initProvider repeats the same check.
            AttributionResult.APPSFLYER -> {
                try {
                    Class.forName("com.appsflyer.AppsFlyerLib")
                    true
                } catch (e: ClassNotFoundException) {
                    false
                } catch (e: Exception) {
                    OpLogUtil.e("SdkDetector", "Error checking AppsFlyer availability", e)
                    false
                }
            }
            AttributionResult.ADJUST -> {
                try {
                    Class.forName("com.adjust.sdk.Adjust")
                    true
                } catch (e: ClassNotFoundException) {
                    false
                } catch (e: Exception) {
                    OpLogUtil.e("SdkDetector", "Error checking Adjust availability", e)
                    false
                }
            }
        }

        if (isAvailable) {
            try {
                // initProvider logs and returns rather than throwing for most failures. The
                // fallback below is reached when an exception escapes it or the provider was not set.
                initProvider(preferredType, appKey, appToken, adjustDebug, customUserId)
                // Success means the active provider is exactly the instance registered for this
                // type. Both providers shown catch their own exceptions, so a loadable, registered
                // SDK counts as initialized here even if its asynchronous start later fails.
                if (provider != null && provider === providers[preferredType.a]) return preferredType
                OpLogUtil.w("AttributionManager", "Preferred SDK '${preferredType.b}' was not initialized, trying alternatives")
            } catch (e: Exception) {
                OpLogUtil.w("AttributionManager", "Failed to initialize preferred SDK '${preferredType.b}', trying alternatives", e)
                // 继续尝试其他方案
            }
        } else {
            OpLogUtil.w("AttributionManager", "Preferred SDK '${preferredType.b}' not available, trying alternatives")
        }

        // 如果首选方案不可用或初始化失败，检测所有可用的 SDK
        val availableSdks = SdkDetector.detectSdks()

        // 尝试每个可用的 SDK
        for (sdkType in availableSdks) {
            // 跳过已经尝试过的首选方案
            if (sdkType == preferredType) continue

            try {
                OpLogUtil.d("AttributionManager", "Trying alternative SDK: ${sdkType.b}")
                // Alternatives are tried in the order SdkDetector returns them, with customUserId
                // passed as null, and the first one that becomes the active provider wins.
                initProvider(sdkType, appKey, appToken, adjustDebug, null)
                if (provider != null && provider === providers[sdkType.a]) return sdkType
            } catch (e: Exception) {
                OpLogUtil.w("AttributionManager", "Failed to initialize alternative SDK '${sdkType.b}'", e)
                // 继续尝试下一个
            }
        }

        // 所有方案都失败
        OpLogUtil.e("AttributionManager", "No attribution SDK could be initialized")
        // Reached when nothing succeeded; the active provider may still hold an instance from an
        // earlier call.
        return null
    }

    /**
     * 初始化指定的归因SDK
     */
    fun initProvider(
        type: AttributionResult,
        appKey: String,
        appToken: String?,
        adjustDebug: Boolean,
        customUserId: String?
    ) {
        // 记录归因 SDK 初始化开始时间
        if (initStartTime == null) {
            initStartTime = System.currentTimeMillis()
            OpLogUtil.d("AttributionManager", "Attribution SDK initialization started at: $initStartTime")
        }

        // 检查 SDK 是否可用
        val isAvailable = when (type) {
            AttributionResult.APPSFLYER -> {
                try {
                    Class.forName("com.appsflyer.AppsFlyerLib")
                    true
                } catch (e: ClassNotFoundException) {
                    false
                } catch (e: Exception) {
                    OpLogUtil.e("SdkDetector", "Error checking AppsFlyer availability", e)
                    false
                }
            }
            AttributionResult.ADJUST -> {
                try {
                    Class.forName("com.adjust.sdk.Adjust")
                    true
                } catch (e: ClassNotFoundException) {
                    false
                } catch (e: Exception) {
                    OpLogUtil.e("SdkDetector", "Error checking Adjust availability", e)
                    false
                }
            }
        }

        // A missing class only logs; unlike a missing registration below, callback is not told.
        if (!isAvailable) {
            val availableSdks = SdkDetector.detectSdks()
            val message = if (availableSdks.isNotEmpty()) {
                "SDK '${type.b}' is not available. Available SDKs: ${availableSdks.joinToString(", ") { it.b }}"
            } else {
                "SDK '${type.b}' is not available. No attribution SDKs found."
            }
            OpLogUtil.e("AttributionManager", message)
            return
        }

        // The lookup uses the same a key that registerProvider stored under.
        val selectedProvider = providers[type.a]
        if (selectedProvider != null) {
            try {
                selectedProvider.setCallback(callback)
                selectedProvider.initialize(appKey, appToken, adjustDebug, customUserId)
                // provider is assigned only after initialize returns, so a throwing initialize
                // leaves the previous active provider in place.
                provider = selectedProvider
                OpLogUtil.d("AttributionManager", "Initialized attribution provider: ${type.b}")
            } catch (e: Exception) {
                OpLogUtil.e("AttributionManager", "Failed to initialize attribution provider: ${type.b}", e)
                callback?.onAttributionInitFailed(e.message ?: "Unknown error")
            }
        } else {
            // An unregistered type is reported through callback, so the listener hears about it
            // even though the class was present.
            val errorMsg = "Attribution provider not found: ${type.b}"
            OpLogUtil.w("AttributionManager", errorMsg)
            callback?.onAttributionInitFailed(errorMsg)
        }
    }

    companion object {
        @Volatile
        @JvmField
        var instance: AttributionManager? = null

        /**
         * Double-checked locking on the companion with a volatile field creates at most one
         * instance across threads.
         */
        fun getInstance(): AttributionManager {
            return instance ?: synchronized(this) {
                instance ?: AttributionManager().also { instance = it }
            }
        }
    }

    fun notifyDataReceived(conversionDataMap: MutableMap<String, Any?>) {
        OpLogUtil.d("AttributionManager", "Notifying attribution data received, consume_time: ${conversionDataMap}ms")
        // Data that arrives while dataListener is null is dropped, not buffered.
        dataListener?.invoke(conversionDataMap)
    }

    /**
     * 记录事件
     */
    fun logEvent(eventName: String, eventValue: Map<String, Any?>?) {
        // Each provider is called in its own try, so one throwing provider does not stop the
        // others. Adjust's trackEvent does nothing, and AppsFlyer's drops events until started.
        providers.values.forEach {
            try {
                it.trackEvent(eventName, eventValue)
            } catch (e: Exception) {
                OpLogUtil.e("AttributionManager", "Failed to destroy provider ${it.getAppKey()}", e)
            }
        }
    }
}
