package com.game.opsdk.ad.provider.max

import android.content.Context
import android.util.Log
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.game.opsdk.ad.manager.AdLifecycleManager
import com.game.opsdk.utils.log.OpLogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object MaxAdSDK {

    @Volatile
    private var appLovinSdk: AppLovinSdk? = null

    // 使用 @Volatile 保证初始化标志在多线程间可见
    @Volatile
    private var initialized = false

    /**
     * Written only by initialize before the SDK flag is set, so it keeps the debug choice of the
     * call that first got past the initialized check.
     */
    private var enableDebug = false

    /**
     * 初始化 AppLovin SDK
     *
     * @param context Application 或 Activity Context（建议使用 applicationContext）
     * @param sdkKey MAX 平台 SDK Key，用于标识和认证您的应用。
     * @param isDebug 是否开启调试（详细日志、调试面板）
     * @param privacyUrl 隐私政策 URL（可选）
     * @param termsUrl 使用条款 URL（可选）
     * @return true 表示初始化启动成功（注意：这只是启动初始化，初始化是异步完成的）
     */
    fun initialize(context: Context, sdkKey: String,isDebug:Boolean = false, privacyUrl: String? = null, termsUrl: String? = null): Boolean {
        // A second call returns true without touching the SDK, so the isDebug, privacy and terms
        // values passed to it are ignored. Before the first callback fires, repeat calls are not
        // blocked and start initialization again.
        if (initialized) {
            OpLogUtil.w("OPAdLog", "MaxAdSDK 已初始化")
            return true
        }else{
            enableDebug = isDebug
        }
        OpLogUtil.d("max 正在初始化中:")

        return try {
            // 获取 AppLovinSdk 实例
            appLovinSdk = AppLovinSdk.getInstance(context)

            val sdkSettings = appLovinSdk?.settings

            // 创建初始化配置
            val initConfig = AppLovinSdkInitializationConfiguration.builder(sdkKey)
                .setMediationProvider("max")
                .build()

            // Muting and verbose logging are set before initialize so they already hold when the
            // SDK starts.
            appLovinSdk?.settings?.muted = true

            // 初始化 SDK（异步操作）
            appLovinSdk?.settings?.isVerboseLogging = isDebug
            // initialized becomes true only inside this callback. Until it runs, getSdk returns
            // null and showMaxDebuggerDialog does nothing, even though appLovinSdk is already set.
            appLovinSdk?.initialize(initConfig) { sdkConfig ->
                // ✅ 初始化完成回调
                initialized = true
                OpLogUtil.d("OPAdLog", "countryCode: ${sdkConfig.countryCode}")
            }

            // 注意：initialized = true 在回调中设置，这里不设置
            OpLogUtil.d("OPAdLog", "MaxAdSDK 初始化已启动，SDK Key: $sdkKey")
            // true means only that initialization was started without throwing. Use
            // waitForInitialization or isInitialized to learn when it is done.
            true
        } catch (e: Exception) {
            OpLogUtil.e("OPAdLog", "初始化 MaxAdSDK 失败", e)
            // After a failure the flag stays false, so a later initialize call will try again.
            initialized = false
            false
        }
    }

    /**
     * 获取 AppLovinSdk 实例
     *
     * 注意：SDK 未完成初始化时返回 null。
     * 如果需要等待 SDK 完全初始化，请使用 [waitForInitialization] 方法。
     */
    fun getSdk(): AppLovinSdk? {
        if (!initialized) {
            OpLogUtil.w("OPAdLog", "MaxAdSDK 未初始化")
            return null
        }
        return appLovinSdk
    }

    @Deprecated("仅供测试用")
    fun showMaxDebuggerDialog() {
        if(!initialized){
            OpLogUtil.d("未初始化")
            return
        }
        // The debugger can be shown only when the first successful initialize call passed isDebug
        // = true.
        if(!enableDebug){
            OpLogUtil.d(" 正式不可调用此方法")
            return
        }
        try {
            // 显示 MAX Debugger（官方方法）
            appLovinSdk?.showMediationDebugger()

        } catch (e: Exception) {
            Log.e("BISDKAnalytics", "Failed to set user properties", e)
        }

    }

    /**
     * 检查 SDK 是否已初始化
     */
    fun isInitialized(): Boolean = initialized

    /**
     * 等待 MaxAdSDK 初始化完成（3秒内）
     *
     * @return true 表示初始化成功，false 表示超时（3秒内未完成）
     */
    suspend fun waitForInitialization(): Boolean = withContext(Dispatchers.IO) {
        if (initialized) {
            OpLogUtil.d("OPAdLog", "MaxAdSDK 已初始化，无需等待")
            return@withContext true
        }

        // 等待初始化完成，最多 3 秒
        val result = withTimeoutOrNull(3000L) { // 3秒超时
            var checkCount = 0
            while (true) {
                delay(10L) // 每 10ms 检查一次
                checkCount++

                // 对于 MAX SDK：
                // - 如果 initialized 标志已设置，说明初始化回调已完成
                // - 如果 initialized 标志未设置，但 appLovinSdk 已存在，检查 SDK 是否真正初始化
                val isInitialized = initialized
                val sdk = appLovinSdk

                // The first check runs only after a 10 ms delay, so a waiting caller never returns
                // sooner than that. A non-null sdk that itself reports it is initialized counts as
                // ready even before the init callback fires.
                if (isInitialized || (sdk != null && checkSdkAvailable(sdk))) {
                    val elapsedTime = checkCount * 10 // 毫秒
                    OpLogUtil.d("OPAdLog", "MaxAdSDK 初始化完成（检查次数: $checkCount，耗时: ${elapsedTime}ms，标志: $isInitialized，SDK可用: ${sdk != null}）")
                    // 如果 SDK 已可用但标志未设置，说明初始化已完成但回调可能延迟，设置标志
                    if (!isInitialized && sdk != null) {
                        // Setting the flag here makes later getSdk and isInitialized calls report
                        // ready without waiting for the init callback.
                        initialized = true
                    }
                    return@withTimeoutOrNull true
                }

                // 检查满 300 次（约 3 秒）后放弃等待
                if (checkCount >= 300) {
                    OpLogUtil.w(
                        "OPAdLog", "等待 MaxAdSDK 初始化超时（检查次数: $checkCount）")
                    return@withTimeoutOrNull false
                }
            }
        }

        // A null result means withTimeoutOrNull cancelled the loop at 3000 ms, and it is mapped to
        // false.
        (result as Boolean?) ?: run {
            // 超时
            OpLogUtil.w( "OPAdLog","等待 MaxAdSDK 初始化超时（3秒）")
            false
        }
    }

    /**
     * 检查 SDK 是否真正可用（尝试调用一个简单的方法来验证）
     */
    private fun checkSdkAvailable(sdk: AppLovinSdk): Boolean {
        return try {
            // 尝试获取 settings，这个操作应该在 SDK 初始化后才可用
            // 如果 SDK 未初始化，可能会抛出异常或返回 null
            val settings = sdk.settings
            // Any exception while reading settings is treated as not ready rather than passed up
            // to the polling loop.
            settings != null && sdk.isInitialized
        } catch (e: Exception) {
            // 如果抛出异常，说明 SDK 可能还未完全初始化
            false
        }
    }
    /**
     * 设置 SDK 参数（如 zenoId）
     *
     * @param value 参数值（如 zenoId）
     */
    fun setExtraParameter(value: String) {
        try {
            // 写入 AppLovin SDK 的 settings
            appLovinSdk?.settings?.setExtraParameter("disable_b2b_ad_unit_ids", value)
            OpLogUtil.d("OPAdLog", "设置 SDK 参数成功: zenoId = $value")
        } catch (e: Exception) {
            OpLogUtil.e("OPAdLog", "设置 SDK 参数失败: zenoId = $value", e)
        }
    }

    /**
     * 设置隐私权限 - 用户同意状态
     * @param context Application Context
     * @param hasUserConsent 用户是否同意数据收集
     */
    fun setHasUserConsent(context: Context, hasUserConsent: Boolean) {
        try {
            AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, context)
            OpLogUtil.d("OPAdLog", "用户同意状态已设置: $hasUserConsent")
        } catch (e: Exception) {
            OpLogUtil.e("OPAdLog", "设置用户同意状态失败", e)
        }
    }

    /**
     * 设置隐私权限 - Do Not Sell 设置
     * @param context Application Context
     * @param doNotSell 是否设置为不出售用户数据
     */
    fun setDoNotSell(context: Context, doNotSell: Boolean) {
        try {
            AppLovinPrivacySettings.setDoNotSell(doNotSell, context)
            OpLogUtil.d("OPAdLog", "Do Not Sell 状态已设置: $doNotSell")
        } catch (e: Exception) {
            OpLogUtil.e("OPAdLog", "设置 Do Not Sell 状态失败", e)
        }
    }

    /**
     * 设置隐私权限 - 年龄限制用户状态（目前只记录日志）
     * @param context Application Context
     * @param isAgeRestrictedUser 是否为年龄限制用户
     */
    fun setIsAgeRestrictedUser(context: Context, isAgeRestrictedUser: Boolean) {
        try {
            OpLogUtil.d("OPAdLog", "年龄限制用户状态已设置: $isAgeRestrictedUser")
        } catch (e: Exception) {
            OpLogUtil.e("OPAdLog", "设置年龄限制用户失败", e)
        }
    }

    /**
     * 判断是否需要隐私选项（用户是否位于 GDPR 地区）
     *
     * @return true 如果需要显示隐私选项，false 如果不需要
     */
    fun isPrivacyOptionsRequired(): Boolean {
        return try {
            OpLogUtil.d("OPAdLog", " 检查用户是否位于 GDPR 地区  ")
            // This returns false when appLovinSdk or its configuration is null, so before
            // initialization the user is reported as not needing privacy options.
            appLovinSdk?.configuration?.consentFlowUserGeography === AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR
        } catch (e: Exception) {
            OpLogUtil.e("OPAdLog", "判断出错",e)
            false
        }
    }

    /**
     * 在当前 Activity 上展示隐私选项表单
     */
    fun presentPrivacyOptionsForm() {
        try {
            OpLogUtil.d("OPAdLog", " 隐私弹窗开始展示  ")
            // With no current Activity the form is skipped and only a log line is written.
            val activity = AdLifecycleManager.getCurrentActivity() ?: run {
                OpLogUtil.d("OPAdLog","当前没有活动")
                return
            }
            appLovinSdk?.cmpService?.showCmpForExistingUser(activity) { error ->
                if (error == null) {
                    OpLogUtil.d("OPAdLog", "隐私弹窗展示成功  ")
                } else {
                    OpLogUtil.d("OPAdLog", "隐私弹窗展示失败  ")
                }
            }
        } catch (e: Exception) {
            OpLogUtil.e("OPAdLog", "判断出错",e)
        }
    }

    /**
     * 添加测试设备（目前只记录日志）
     *
     * @param testDeviceId 测试设备id
     */
    fun addTestDevice(testDeviceId: String) {
        try {
            // 这里保留接口用于扩展
            OpLogUtil.d("OPAdLog", "Test device added: $testDeviceId (method may need adjustment based on SDK version)")
        } catch (e: Exception) {
            OpLogUtil.e("OPAdLog", "添加测试设备失败", e)
        }
    }

    /**
     * 销毁 SDK（清空实例并重置初始化标志）
     */
    fun destroy() {
        // Only the local reference and the flag are cleared. A later initialize call fetches the
        // instance again through AppLovinSdk.getInstance.
        appLovinSdk = null
        initialized = false
        OpLogUtil.d("OPAdLog", "MaxAdSDK 已销毁")
    }
}
