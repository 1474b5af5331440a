package com.game.sdk.abmodule

import app.analytics.bisdk.AbConfigReader
import app.analytics.bisdk.AbConstants
import app.abtest.AbResultData
import android.app.Application
import com.game.opsdk.core.api.BaseCommonApi
import com.game.opsdk.utils.GsonUtil
import com.game.opsdk.utils.log.OpLogUtil
import com.game.sdk.abmodule.handler.AbMethodHandler
import com.game.sdk.abmodule.manager.AbConfigManager
import com.game.sdk.abmodule.manager.AbGroupManager

/**
 * Main entry point of the A/B test SDK
 *
 * Usage:
 * 1. Call initialize() to set up the SDK
 * 2. The configuration is read, grouped and fetched
 * 3. After initialization, grouped parameter values are available through getXXXValue()
 */
object OpAbSdk {

    // ==================== State ====================
    var isInitialized = false         // guards against repeated initialization
    private var releaseMode = false       // taken from the config's debug flag; test-only methods require it
    @Volatile
    private var abManager: AbConfigManager? = null  // A/B configuration manager instance

    // ==================== Application lifecycle ====================

    fun initialize(application: Application) {
        // isInitialized is set only after every step succeeds, so a failed config read or
        // validation leaves it false and a later call tries again.
        if (isInitialized) {
            OpLogUtil.d("ABModelTest", " AB 已经初始化, 请勿重复初始化")
            return
        }
        // 1. Read the configuration
        val configReader = AbConfigReader.newReader()
        val config = configReader.readAbConfig(application)
        if (config == null) {
            OpLogUtil.d("ABModelTest", " ab获取配置失败")
            return
        }
        // True when the config's debug flag is on. The config dump and all test-only methods below
        // run only then.
        releaseMode = config.isEnableDebug

        // Dump the configuration in debug mode
        if (releaseMode) {
            OpLogUtil.d("ABModelTest", " " + GsonUtil.prettyGson.toJson(config))
        }


        // 2. Validate the configuration
        if (config.appId.isNullOrEmpty() || config.targetAppId.isNullOrEmpty()) {
            // Returning here comes before handler registration and manager creation, so an
            // incomplete config leaves nothing registered.
            OpLogUtil.d(
                "ABModelTest",
                " 配置信息不完整 : appId = " + config.appId + ", targetAppId = " + config.targetAppId + ", abHostHttp = " + config.abHostHttp
            )
            return
        }

        // 3. Register the method handler
        BaseCommonApi.registerHandler(AbMethodHandler().apply {
            setContext(application)
        })

        // 4. Create and initialize AbConfigManager
        abManager = AbConfigManager(application, config)
        // Grouping runs on the locally read config before the remote fetch, so values can be
        // served before the fetch returns. The fetch callback is empty, so its result is not
        // awaited here.
        abManager?.loadAndGroup(configReader)
        // Fetch the latest AB configuration
        abManager?.fetchConfig { }

        // Reached only once the handler and manager exist, so the isInitialized guards in the
        // methods below imply both.
        isInitialized = true
    }


    // =============================
    //    Test-only methods below
    // =============================

    @Deprecated("仅供测试用")
    fun setABGroupId(abGroupId: Int) {
        if (!isInitialized) {
            OpLogUtil.d("ABModelTest", "AbConfigManager 未初始化")
            return
        }

        // Test-only setters are refused unless the config has debug enabled.
        if (!releaseMode) {
            OpLogUtil.d(" 正式不可调用此方法")
            return
        }

        // Set the A/B group of the current user
        abManager?.setAbGroupId(abGroupId)
        OpLogUtil.d("ABModelTest", "setABGroupId 方法仅供测试调试用，请不要调用此方法 ")

    }


    /**
     * Sets an A/B test parameter value
     * @param key String, parameter key
     * @param defaultValue Any, parameter value
     */
    @Deprecated("仅供测试用")
    fun setABKeyValue(key: String, defaultValue: Any) {
        if (!isInitialized) {
            OpLogUtil.d("ABModelTest", "AbConfigManager 未初始化")
            return
        }

        if (!releaseMode) {
            OpLogUtil.d(" 正式不可调用此方法")
            return
        }

        AbGroupManager.setParamValue(key, defaultValue)
        OpLogUtil.d("ABModelTest", "setABKeyValue 方法仅供测试调试用，请不要调用此方法")
    }


    /**
     * Returns the dyeing tags
     * @return Set<String>
     */
    fun getDyeingTags(): Set<String>? {
        if (!isInitialized) {
            OpLogUtil.d("ABModelTest", "AbConfigManager 未初始化")
            return emptySet()
        }
        // Before initialization this returns an empty set, never null. After it, the result is
        // whatever getKeys returns.
        return AbGroupManager.getKeys()
    }


    /**
     * @param paramKey dyeing key, must not be empty
     */
    fun setABTestDyeing(paramKey: String) {
        if (!isInitialized) {
            OpLogUtil.d("ABModelTest", "AbConfigManager 未初始化")
            return
        }
        // An empty key is rejected with a log and no change.
        if (paramKey.length === 0) {
            OpLogUtil.d("ABModelTest", "paramKey 不能为空")
            return
        }

        AbGroupManager.setTestDyeing(paramKey)
    }

    /**
     * Returns a boolean A/B test parameter
     * Falls back to the default value if the parameter is missing or cannot be converted
     * @param paramKey parameter key
     * @param defaultValue default value (false by default)
     * @return Boolean parameter value
     */
    fun getBooleanValue(paramKey: String, defaultValue: Boolean = false): Boolean {
        // The typed getters skip the isInitialized check. A null processor or a missing key falls
        // through to defaultValue.
        val value = AbGroupManager.getProcessor()?.getParameterValue(paramKey)

        // Order matters: a real Boolean wins first. "true"/"false"/"yes"/"no" match ignoring case,
        // but "1" and "0" must match exactly. Any other string, such as "2", gives defaultValue.
        return when {
            value is Boolean -> value
            value is String && value.equals("true", ignoreCase = true) -> true
            value is String && value.equals("false", ignoreCase = true) -> false
            value == "1" -> true
            value == "0" -> false
            value is String && value.equals("yes", ignoreCase = true) -> true
            value is String && value.equals("no", ignoreCase = true) -> false
            // Numbers are truncated before the zero test, so 0.5 gives false and 2 gives true.
            value is Number -> value.toInt() != 0
            else -> defaultValue
        }
    }

    /**
     * Returns an integer A/B test parameter
     * @param paramKey parameter key
     * @param defaultValue default value (0 by default)
     * @return Int parameter value
     */
    fun getIntValue(paramKey: String, defaultValue: Int = 0): Int {
        val value = AbGroupManager.getProcessor()?.getParameterValue(paramKey)

        // Non-Int numbers are truncated by toInt: 3.9 gives 3. A string "3.9" fails toIntOrNull
        // and gives defaultValue.
        return when (value) {
            is Int -> value
            is Number -> value.toInt()
            is String -> value.toIntOrNull() ?: defaultValue
            else -> defaultValue
        }
    }
    /**
     * Returns a float A/B test parameter
     * @param paramKey parameter key
     * @param defaultValue default value (0.0 by default)
     * @return Float parameter value
     */
    fun getFloatValue(paramKey: String, defaultValue: Float = 0.0f): Float {
        val value = AbGroupManager.getProcessor()?.getParameterValue(paramKey)

        // Double and other numbers are narrowed to Float and may lose precision. Unparsable
        // strings give defaultValue.
        return when (value) {
            is Float -> value
            is Double -> value.toFloat()
            is Number -> value.toFloat()
            is String -> value.toFloatOrNull() ?: defaultValue
            else -> defaultValue
        }
    }

    /**
     * Returns a string A/B test parameter
     * @param paramKey parameter key
     * @param defaultValue default value (empty string by default)
     * @return String parameter value
     */
    fun getStringValue(paramKey: String, defaultValue: String = ""): String {
        val value = AbGroupManager.getProcessor()?.getParameterValue(paramKey)

        // Non-string values are rendered with toString, so a Double 1.0 becomes "1.0". Only a null
        // value gives defaultValue.
        return when (value) {
            is String -> value
            null -> defaultValue
            else -> value.toString()
        }
    }
    /**
     * Returns an A/B test parameter as a string
     * @param paramKey parameter key
     * @param paramType parameter type
     * @return String? parameter value, or null if missing
     */
    fun getVariableValue(paramKey: String, paramType: String): String? {

        val value = AbGroupManager.getProcessor()?.getParameterValue(paramKey)

        // Unlike getStringValue, a missing value gives null and logs a warning.
        return when (value) {
            is String -> value
            null -> {
                OpLogUtil.w("ABModelTest", "未找到参数值: $paramKey")
                null
            }
            else -> value.toString()
        }
    }


    /**
     * Returns all parameters of the current A/B test
     * @return Map<String, AbResultData>
     */
    @Deprecated("仅供测试用")
    fun getAllKeyValue(): Map<String, AbResultData>? {
        if (!isInitialized) {
            OpLogUtil.d("ABModelTest", "AbConfigManager 未初始化")
            return null
        }

        if (!releaseMode) {
            OpLogUtil.d(" 正式不可调用此方法")
            return null
        }

        OpLogUtil.d("ABModelTest", "getABKeyValue 方法仅供测试调试用，请不要调用此方法")
        // Returns the live result of getParams. Null is returned before initialization or without
        // debug.
        return AbGroupManager.getParams()
    }

    /**
     * Switches on test mode; only takes effect after the SDK is initialized
     */
    @Deprecated("仅供测试用")
    fun setSessionId() {
        if (!isInitialized) {
            OpLogUtil.d("ABModelTest", "AbConfigManager 未初始化")
            return
        }

        if (!releaseMode) {
            OpLogUtil.d(" 正式不可调用此方法")
            return
        }
        // Test mode is switched on only after both the initialization check and the debug check
        // pass.
        AbConstants.setTestMode(true)

        OpLogUtil.d("ABModelTest", "setSessionId 方法已废弃，不再执行任何操作")
    }

}
