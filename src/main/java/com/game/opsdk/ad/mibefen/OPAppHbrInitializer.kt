/*
 * Starts the ad-quality engine once an api key arrives, and reports key changes and the start
 * outcome. init only stores the application and registers this object, and the real start happens
 * when the registry calls initialize. The initialized and initializing flags let one attempt run
 * at a time and none after a success. onEngineInitialized clears initializing and records the
 * result, so after a failure a later initialize can try again.
 */
package com.game.opsdk.ad.mibefen

import android.app.Application
import com.game.opsdk.ad.report.AdEventReporter
import com.game.opsdk.core.api.MibeFenInitializer
import com.game.opsdk.core.api.MibeFenInitializerRegistry
import com.game.opsdk.core.param.BaseGlobalParam
import com.game.opsdk.utils.log.OpLogUtil
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener

/**
 * 广告素材检测（MibeFen）初始化桥
 *
 * OpAdSdk 初始化时注册到 MibeFenInitializerRegistry；A/B 配置下发的 api key 经注册表交到这里，
 * 由这里启动 MibeFen 引擎，并上报配置变更与初始化结果。
 */
object OPAppHbrInitializer : MibeFenInitializer {

    /**
     * Replaced again by initialize, so it holds the application from the latest call of either
     * method.
     */
    @Volatile
    private var application: Application? = null

    /** 引擎是否已初始化成功 */
    @Volatile
    private var initialized = false

    /** 引擎是否正在初始化 */
    @Volatile
    private var initializing = false

    /**
     * 注册到 MibeFenInitializerRegistry，等待 api key 下发
     */
    fun init(application: Application) {
        this.application = application
        MibeFenInitializerRegistry.register(this)
        OpLogUtil.d("OPAdLog", "OPAppHbrInitializer 已注册，等待 MibeFen api key")
    }

    fun isInit(): Boolean = initialized

    override fun initialize(application: Application, apiKey: String, mibefenVoiceSwitch: String) {
        if (apiKey.isEmpty()) {
            OpLogUtil.w("OPAdLog", "MibeFen api key 为空，不初始化")
            return
        }
        // The comparison runs before the globals are overwritten, so a repeat call with the same
        // key and switch reports nothing. A new key is stored and reported even when the engine is
        // already running and does not restart with it.
        val changed = apiKey != BaseGlobalParam.mibefenKey || mibefenVoiceSwitch != BaseGlobalParam.mibefenVoiceSwitch
        BaseGlobalParam.mibefenKey = apiKey
        BaseGlobalParam.mibefenVoiceSwitch = mibefenVoiceSwitch
        if (changed) {
            AdEventReporter.reportMibeFenConfigChange(
                mibefenApikey = apiKey,
                mibefenVoiceSwitch = mibefenVoiceSwitch,
                mediation = "max"
            )
        }
        // An empty key has already returned above, so a config change reaches this check only with
        // a real key.
        if (initialized || initializing) {
            OpLogUtil.d("OPAdLog", "MibeFen 已初始化或正在初始化")
            return
        }
        // Set before the engine call, so a second initialize that arrives before the success
        // callback returns early.
        initializing = true
        this.application = application
        OpLogUtil.d("OPAdLog", "开始初始化 MibeFen")
        // The voice switch "1" turns on the engine's muting of auto-play sound.
        val configuration = AHSdkConfiguration(apiKey).setMuteAutoPlaySound(mibefenVoiceSwitch == "1")
        // Only a success callback is supplied. An exception thrown by initialize itself is
        // reported as a failure with its message, which also clears initializing.
        try {
            MibeFen.initialize(application, configuration, object : OnMibeFenInitializationCompleteListener {
                override fun onSuccess() = onEngineInitialized(true)
            })
        } catch (e: Exception) {
            onEngineInitialized(false, e.message)
        }
    }

    /**
     * 引擎初始化结果
     */
    internal fun onEngineInitialized(success: Boolean, errorMsg: String? = null) {
        // The report reads the globals as they are now, so it can show a key that was stored after
        // this engine start began.
        initializing = false
        initialized = success
        OpLogUtil.d("OPAdLog", "MibeFen 初始化结果: $success, $errorMsg")
        AdEventReporter.reportMibeFenInitSuccess(
            initStatus = if (success) "1" else "0",
            errorMsg = errorMsg,
            mibefenApikey = BaseGlobalParam.mibefenKey,
            mibefenVoiceSwitch = BaseGlobalParam.mibefenVoiceSwitch
        )
    }
}
