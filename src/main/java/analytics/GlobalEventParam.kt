/*
 * Holds the shared parameters attached to analytics events: device and app info, user and custom
 * properties, identifiers, channel name and attribution values. Callers get it through getInstance
 * and call init once. init reads the identifiers on the calling thread and runs
 * DeviceAndAppInitTask on a background IO coroutine. initSdk starts UserAnalyticsSDK with the UUID
 * and registers listeners that hold this object. Volatile flags carry initialization progress
 * between threads. isAttributionChanged compares new attribution JSON with the copy saved in
 * preferences, and destroy clears state, cancels background work and drops the instance reference.
 */
package analytics

import android.content.Context
import com.game.opsdk.analytic.core.adapter.AdapterConfig
import com.game.opsdk.analytic.core.model.AppInfo
import com.game.opsdk.analytic.core.model.DeviceInfo
import com.game.opsdk.analytic.core.model.UserProperties
import com.game.opsdk.user.UserAnalyticsSDK
import com.game.opsdk.user.model.AttributionConfig
import com.game.opsdk.utils.DeviceUtils
import com.game.opsdk.utils.OpSPUtils
import com.game.opsdk.utils.log.OpLogUtil
import com.game.opsdk.uuid.OPUUIDManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 全局事件参数管理类
 * 
 * 这是一个单例类，负责管理和维护应用级别的事件参数，包括：
 * - 设备信息（DeviceInfo）
 * - 应用信息（AppInfo）
 * - 用户属性（UserProperties）
 * - 用户自定义属性（customProperties）
 * - 应用归因ID（由 UserAnalyticsSDK 提供）
 * - UUID 和 DUID（唯一标识）
 * - 归因数据
 * 
 * 用户自定义属性可通过 mergeCustomProperties 合并更新。
 * 
 * 辅助功能：
 * - 管理 UUID 和 DUID 的获取
 * - 判断归因数据是否变化
 * - 提供 SDK 初始化和重置的管理
 * 
 */
class GlobalEventParam {
    
    // 设备信息
    var deviceInfo: DeviceInfo? = null

    // 应用信息
    var appInfo: AppInfo? = null

    // 用户属性
    var userProperties: UserProperties? = null

    /**
     * Assigned only by mergeCustomProperties, which sets it from userProperties.customProperties
     * after each non-empty merge.
     */
    var customProperties: Map<String, Any>? = null
        private set

    // UUID 和 DUID（唯一标识）
    var uuid: String? = null
        private set
    var duid: String? = null
        private set
    //解析旧版uuid
    var oldUuid: String? = null
        private set
    var advertisingId: String? = null
    
    // 用于控制初始化时序，防止多线程重复初始化
    @Volatile
    internal var initialized = false

    /**
     * init sets this before any work and clears it again only when that work throws; together with
     * initialized it makes repeated init calls return early.
     */
    @Volatile
    internal var initializing = false

    // UserAnalyticsSDK 是否已初始化
    @Volatile
    internal var sdkInitialized = false
    
    // 后台线程的协程作用域
    private var scope: CoroutineScope? = null



    // 归因数据的 sp 存取与解析
    internal val spUtils = OpSPUtils.getInstance()
    /**
     * Parses the saved and incoming attribution JSON in isAttributionChanged.
     */
    internal val gson = Gson()

    /**
     * Defaults to "GooglePlay" until init replaces it with config.channelName.
     */
    var channelName: String? = "GooglePlay"

    var attributionId: String = ""
        get() {
            // While the stored value is empty, each read asks UserAnalyticsSDK again and stores
            // the answer, so the ID is fetched lazily and stays cached once a non-empty value
            // arrives.
            if (field.isNullOrEmpty()) {
                field = UserAnalyticsSDK.getAttributionID()
            }
            return field
        }

    /**
     * 归因数据（AppsFlyer 原始归因数据 JSON 字符串）
     */
    var attributionData: String? = ""

    /**
     * 初始化 GlobalEventParam（必填参数）
     * 
     * 该方法会立即返回，耗时的初始化操作在后台线程中执行。
     * 
     * @param context 上下文
     * @param config 适配器配置
     */
    fun init(context: android.content.Context,config: AdapterConfig) {
        // A call made while a previous init is pending or finished only logs a warning and changes
        // nothing.
        if (initialized || initializing) {
            OpLogUtil.w(TAG, "GlobalEventParam already initialized or initializing")
            return
        }

        OpLogUtil.d(TAG, "GlobalEventParam 开始异步初始化...")

        // 在调用线程中完成必要的同步初始化工作
        try {
            // Set before the identifier lookups so a repeated init sees the call already under
            // way.
            initializing = true
            userProperties = UserProperties()

            // 同步获取 UUID 和 DUID
            uuid = OPUUIDManager.getInstance(context).getUUID()
            duid = OPUUIDManager.getInstance(context).getDUID()
            oldUuid = OPUUIDManager.getInstance(context).getOldUUID()
            // 设置 DeviceUtils 的 uuid
            DeviceUtils.uuid = uuid ?: ""
            OpLogUtil.d(TAG, "UUID 和 DUID 获取完成: uuid=$uuid, duid=$duid")

            // 从 AdapterConfig 获取渠道名称
            channelName = config.channelName

            // 创建协程作用域（如果不存在）
            if (scope == null) {
                // SupervisorJob keeps one failed child coroutine from cancelling the whole scope,
                // so later launches still run; an existing scope is reused.
                scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            }

            // 在后台线程中异步执行耗时的初始化操作
            scope?.launch(Dispatchers.IO) {
                // The device and app setup runs on an IO thread, so init returns before that work
                // finishes.
                DeviceAndAppInitTask(this@GlobalEventParam, context, config).execute()
            }

            OpLogUtil.d(TAG, "GlobalEventParam 初始化请求已提交，将在后台线程异步执行")
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "Failed to initialize GlobalEventParam", e)
            // Both flags are cleared so a later init call can try again after a failed identifier
            // lookup or launch.
            initialized = false
            initializing = false
        }
    }

    /**
     * 合并自定义属性 Map
     * 传入的 key-value 会合并到已有的自定义属性中，同名 key 会被覆盖
     * 
     * @param userCustomPropertiesMap 用户自定义属性 Map
     * 
     * 使用示例：
     * ```
     * globalEventParam.mergeCustomProperties(map)
     * ```
     */
    fun mergeCustomProperties(userCustomPropertiesMap: Map<String, Any>) {
        // An empty map changes nothing; only the log lines run.
        if (userCustomPropertiesMap.isEmpty()) {
            OpLogUtil.d(TAG, "User custom properties map is empty, keeping existing values")
        } else {
            if (userProperties == null) {
                userProperties = UserProperties()
            }
            // 在已有的 customProperties 上合并传入的 Map
            val mergedCustomProperties = userProperties?.customProperties ?: mutableMapOf()
            // Incoming entries overwrite existing ones with the same key: existing {a=1, b=2}
            // merged with {b=3, c=4} gives {a=1, b=3, c=4} and a total of 3 keys.
            for ((key, value) in userCustomPropertiesMap) {
                mergedCustomProperties[key] = value
            }
            // Writing the map back covers the case where userProperties had no custom map yet and
            // a new one was created above.
            userProperties?.customProperties = mergedCustomProperties
            // 同步更新 customProperties（使用合并后的完整 Map）
            customProperties = userProperties?.customProperties
            // 日志
            val addedKeys = userCustomPropertiesMap.keys
            val totalKeys = mergedCustomProperties.keys.size
            OpLogUtil.d(TAG, "User custom properties merged: $addedKeys, total keys: $totalKeys")
        }
        OpLogUtil.d(TAG, "User properties updated from Map")
    }

    /**
     * 判断归因数据是否变化
     * @param newAttributionData 新的归因数据（JSON 字符串）
     * @return true 表示归因数据有变化，false 表示没有变化
     */
    fun isAttributionChanged(newAttributionData: String): Boolean {
        try {
            // 1. 读取 sp 中保存的归因数据
            val savedJson = spUtils.getString("op_appsFlyer_attribution_data", null)
            // With nothing saved yet, any incoming data counts as a change.
            if (savedJson.isNullOrEmpty()) {
                OpLogUtil.d(TAG, "No saved attribution data found, treating as changed")
                return true
            }

            // 2. 解析保存的数据和新的数据
            val mapType: Type = object : TypeToken<Map<String, Any>>() {}.type
            // Gson turns both JSON objects into maps with nested objects as maps, so deepEquals
            // can compare them key by key; JSON numbers become Double values, so 1 and 1.0 compare
            // equal.
            val savedData: Map<String, Any> = gson.fromJson(savedJson, mapType)
            val newData: Map<String, Any> = gson.fromJson(newAttributionData, mapType)
            OpLogUtil.d(TAG, "sp中保存的数据: ${savedData.keys}")
            OpLogUtil.d(TAG, "sp中保存的json数据: $savedJson")
            OpLogUtil.d(TAG, "新的 数据: ${newData.keys}")
            OpLogUtil.d(TAG, "新的json数据: $newAttributionData")

            // 3. 比较两个 Map 是否相等
            val isEqual = deepEquals(savedData, newData)

            if (isEqual) {
                OpLogUtil.d(TAG, "Attribution data unchanged")
                return false
            } else {
                OpLogUtil.d(
                    TAG,
                    "Attribution data changed: saved keys=${savedData.keys}, new keys=${newData.keys}"
                )
                return true
            }
        } catch (e: Exception) {
            // Any failure, such as malformed JSON in either string, reports a change rather than
            // hiding one.
            OpLogUtil.e(TAG, "Failed to check attribution data change", e)
            // 解析失败时，保守起见认为数据有变化
            return true
        }
    }

    /**
     * 重置 Global Event Param
     * 清理所有数据并关闭协程作用域
     */
    fun isInitialized(): Boolean = initialized

    /**
     * Reads the flag that initSdk sets to false when UserAnalyticsSDK.initSDK throws.
     */
    fun isSdkInitialized(): Boolean = sdkInitialized

    /**
     * Removes the attribution callback first so the SDK stops delivering data to this object
     * before its fields are cleared.
     */
    fun destroy() {
        // 清理 UserAnalyticsSDK 的回调
        UserAnalyticsSDK.removeAttributionDataCallback()
        deviceInfo = null
        appInfo = null
        userProperties = null
        uuid = null
        duid = null
        attributionData = null
        initialized = false
        OpLogUtil.d(TAG, "GlobalEventParam reset")
        // 关闭协程作用域
        try {
            if (scope == null) {
                scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            }
            // Cancelling the scope stops any coroutine launched by init that is still running;
            // nulling it afterwards makes a later init build a new scope.
            scope?.cancel()
            scope = null
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "Failed to cancel scope", e)
        }
        instance = null
        OpLogUtil.d(TAG, "GlobalEventParam destroyed")
    }

    companion object {
        const val TAG = "GlobalEventParam"

        @Volatile
        @JvmField
        var instance: GlobalEventParam? = null

        private val holder = LazyHolder()

        /**
         * Delegates to the private holder created once with the companion object.
         */
        fun getInstance(): GlobalEventParam = holder.getInstance()


        /**
         * 比较两个 Map 是否相等（深度比较）
         */
        fun deepEquals(map1: Map<*, *>, map2: Map<*, *>): Boolean {
            // Differing sizes fail fast; with equal sizes, checking each key of map1 against map2
            // decides the result, and a null in map1 also matches a key that map2 lacks, because
            // map2[key] returns null for it.
            if (map1.size != map2.size) return false
            for ((key, value1) in map1) {
                val value2 = map2[key]
                if (value1 == null && value2 == null) continue
                if (value1 == null || value2 == null) return false
                // Nested maps recurse and other values use equals: {a={b=1}} equals {a={b=1}} but
                // not {a={b=2}}.
                if (value1 is Map<*, *> && value2 is Map<*, *>) {
                    if (!deepEquals(value1, value2)) return false
                } else if (value1 != value2) {
                    return false
                }
            }
            return true
        }
        
        /**
         * 在后台线程中初始化 UserAnalyticsSDK
         * @param context Android Context
         */
        fun initSdk(globalParam: GlobalEventParam, context: android.content.Context, config: AdapterConfig) {
            // Uses the uuid set by init as the custom user ID, or an empty string if it is still
            // null.
            try {
                // 初始化并开始数据采集
                UserAnalyticsSDK.initSDK(
                    context = context,
                    config = AttributionConfig(
                        attributionSdkType = config.attributionSdkType,
                        attributionAppKey = config.attributionAppKey,
                        attributionAppToken = config.attributionAppToken,
                        idDebug = config.enableDebug,
                        customUserId = globalParam.uuid ?: ""  // 传入 uuid
                    ),
                    callback = AttributionInitListener(globalParam)
                )

                // 设置归因数据回调
                UserAnalyticsSDK.setAttributionDataCallback(AttributionDataListener(globalParam))
            } catch (e: Exception) {
                // 初始化异常：标记 SDK 未初始化
                OpLogUtil.e(TAG, "在后台线程初始化 UserAnalyticsSDK 失败", e)
                // A failed start leaves sdkInitialized false, so isSdkInitialized reports false.
                globalParam.sdkInitialized = false
            }
        }
    }
}
