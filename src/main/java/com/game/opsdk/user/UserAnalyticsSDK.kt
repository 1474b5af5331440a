/*
 * Wraps the attribution manager so the rest of the SDK can start attribution, log events and read
 * IDs. The config form of initSDK stores the caller's callback, checks the config, then hands off
 * to the typed initSDK. The typed initSDK installs a listener that forwards init results to that
 * stored callback. Only on the first successful pass does it create the manager and register the
 * AppsFlyer and Adjust providers. It then calls initSafely on every call. The getters read manager
 * state and turn a missing value or an exception into an empty string.
 */
package com.game.opsdk.user

import app.analytics.bisdk.AttributionManager
import android.annotation.SuppressLint
import android.content.Context
import app.abtest.AdjustProvider
import app.abtest.AppsFlyerProvider
import app.abtest.AttributionListener
import app.abtest.AttributionResult
import app.abtest.AttributionManager as AttributionSdk
import app.abtest.AttributionTypeResolver
import com.game.opsdk.user.model.AttributionConfig
import com.game.opsdk.utils.log.OpLogUtil

object UserAnalyticsSDK {

    /**
     * The listener built in the typed initSDK reads this field when a result arrives, so the most
     * recent callback passed to the config initSDK receives it.
     */
    private var attributionInitCallback: AttributionInitCallback? = null
    @SuppressLint("StaticFieldLeak")
    private var attributionDataCallback: AttributionDataCallback? = null

    /**
     * The safe call means events logged before the typed initSDK has assigned the manager are
     * dropped without error.
     */
    fun trackEvent(eventName: String, eventParams: Map<String, Any>?) {
        AttributionManager.sdk?.logEvent(eventName, eventParams)
    }

    /**
     * 获取广告ID（Advertising ID）
     *
     * @return 广告ID，如果获取失败或不支持则返回空字符串
     */
    fun getAdvertisingID(): String {
        // This only reads the cached value. It stays "" until fetchFirebaseGaId has stored an ID.
        return try {
            AttributionManager.firebaseGaId ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    fun getAttributionID(): String {
        return try {
            // The device ID comes from whichever provider the manager currently holds. It is ""
            // when the manager or provider is absent, or when the call throws.
            AttributionManager.sdk?.provider?.getDeviceId() ?: ""
        } catch (e: Exception) {
            ""
        }
    }
    
    fun getChannelName(): String {
        return try {
            AttributionManager.sdk?.provider?.getChannel() ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    fun setAttributionDataCallback(callback: AttributionDataCallback?) {
        attributionDataCallback = callback
        AttributionManager.setCallback(callback)
    }

    /**
     * This only clears the manager's registration. Call setAttributionDataCallback again to
     * receive data.
     */
    fun removeAttributionDataCallback() {
        AttributionManager.setCallback(null)
    }

    fun initSDK(
        context: Context,
        config: AttributionConfig,
        callback: AttributionInitCallback
    ) {
        attributionInitCallback = callback
        try {
            val sdkType = config.attributionSdkType
            val appKey = config.attributionAppKey
            val appToken = config.attributionAppToken
            val isDebug = config.idDebug

            // Returning here means neither callback method is invoked. The caller only sees the
            // debug log.
            if (sdkType.isEmpty() || appKey.isEmpty()) {
                OpLogUtil.d("UserAnalyticsSDK config not found in manifest, skipping initialization")
                return
            }

            // A null result means the type string matched no known SDK, which is reported at the
            // else branch.
            val analyticsResult = AttributionTypeResolver.fromValue(sdkType)
            if (analyticsResult != null) {
                // 验证token是否必需
                if (analyticsResult == AttributionResult.ADJUST && appToken.isNullOrBlank()) {
                    OpLogUtil.w("ADJUST SDK requires a valid app token")
                    return
                }
                OpLogUtil.d("Initializing UserAnalyticsSDK from manifest: ${analyticsResult.label}")
                // A blank token is passed as null, so the typed overload never sees
                // whitespace-only tokens.
                initSDK(context, analyticsResult, appKey, if (appToken.isNullOrBlank()) null else appToken, isDebug, config.customUserId)
                OpLogUtil.d("UserAnalyticsSDK initialized successfully")
            } else {
                OpLogUtil.w("Invalid SDK type in manifest: $sdkType")
            }
        } catch (e: Exception) {
            // Exceptions end up here and are logged and swallowed, with no failure callback.
            OpLogUtil.e("Failed to initialize UserAnalyticsSDK from manifest", e)
        }
    }

    fun getFirebaseGaId(context: Context) {
        OpLogUtil.d("gaid - 获取广告ID")
        AttributionManager.fetchFirebaseGaId(context)
    }

    fun initSDK(
        context: Context,
        sdkType: AttributionResult,
        appKey: String,
        token: String? = null,
        isDebug: Boolean = false,
        customUserId: String? = null
    ) {
        // The listener reads attributionInitCallback when it fires, not when it is created.
        val listener = object : AttributionListener {
            override fun onAttributionInitSuccess() {
                attributionInitCallback?.onAttributionInitSuccess()
            }

            override fun onAttributionInitFailed(error: String) {
                attributionInitCallback?.onAttributionInitFailed(error)
            }
        }
        // 先更新全局 listener 与 analyticsListener，确保所有回调路径正常
        AttributionManager.analyticsListener = listener
        // On the first call the manager is still null, so this line and the next do nothing. The
        // listener then reaches the SDK only through analyticsListener.
        AttributionManager.sdk?.callback = listener
        AttributionManager.sdk?.provider?.setCallback(listener)
        // This flag makes the instance creation and provider registration run once per process.
        // Later calls go straight to initSafely.
        if (AttributionManager.isInitialized) {
            OpLogUtil.w("UserAttributionSDK", "UserAttributionSDK already initialized")
        } else {
            try {
                AttributionManager.sdk =
                    AttributionSdk.getInstance()

                AttributionManager.sdk?.registerProvider(
                    AttributionResult.APPSFLYER,
                    AppsFlyerProvider(context)
                )
                AttributionManager.sdk?.registerProvider(
                    AttributionResult.ADJUST,
                    AdjustProvider(context)
                )

                // The application context is used for the GA ID fetch, while the providers get the
                // context exactly as the caller passed it.
                val appContext = context.applicationContext
                AttributionManager.fetchFirebaseGaId(appContext)
                // The flag is set only after both registrations and the fetch call return without
                // throwing.
                AttributionManager.isInitialized = true
                OpLogUtil.d("UserAttributionSDK", "UserAttributionSDK initialized successfully")
            } catch (e: Exception) {
                OpLogUtil.e("UserAttributionSDK", "Failed to initialize UserAttributionSDK", e)
                // 确保即使异常，也能正确标记初始化状态（虽然失败，但需要明确状态）
                AttributionManager.isInitialized = false
            }
        }
        // 执行初始化
        val result = AttributionManager.initSafely(
            sdkType = sdkType,
            appKey,
            token = token?.takeIf { it.isNotBlank() },
            isDebug = isDebug,
            customUserId
        )


        // A null result is only logged here. Any success or failure callback arrives through the
        // listener.
        if (result != null) {
            OpLogUtil.d("Successfully auto-initialized SDK: ${result.label}")
        } else {
            OpLogUtil.w("Failed to auto-initialize attribution SDK from manifest")
        }
    }
}
