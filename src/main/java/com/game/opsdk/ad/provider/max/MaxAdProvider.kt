/*
 * Connects the AdProvider interface to MaxAdSDK. initialize stores the Application, takes the SDK
 * key from AdConfigParam.maxKey before config.sdkKey, starts the SDK and adds test devices only
 * when that succeeds. Initialization state is read from MaxAdSDK rather than kept per instance, so
 * every MaxAdProvider sees the same state. The consent, age and do-not-sell setters need the
 * Application saved by initialize. Before that, or after destroy, they only log a warning.
 * registerAdFactories adds factories for the three supported ad types to AdRequestDispatcher under
 * "max", and initialize does not call it.
 */
package com.game.opsdk.ad.provider.max

import android.app.Application
import com.game.opsdk.ad.config.AdConfig
import com.game.opsdk.ad.config.AdConfigParam
import com.game.opsdk.ad.core.AdProvider
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.dispatcher.AdRequestDispatcher
import com.game.opsdk.ad.loader.AdLoader
import com.game.opsdk.utils.log.OpLogUtil

/**
 * MAX 广告提供商实现
 *
 */
class MaxAdProvider : AdProvider {
    /**
     * Set only by a call to initialize that finds the SDK not yet initialized, and cleared by
     * destroy.
     */
    private var application: Application? = null
    private val loaders = mutableMapOf<AdType, AdLoader>()


    override val providerName: String = "MAX"

    /**
     * Because this asks MaxAdSDK, a new instance reports true once any instance has initialized
     * the SDK. AdProviderFactory relies on this check to keep reusing its cached instance.
     */
    override fun isInitialized(): Boolean = MaxAdSDK.isInitialized()

    override fun initialize(application: Application, config: AdConfig): Boolean {
        if (isInitialized()) {
            // On this early return the Application is not stored, so this instance's privacy
            // setters log a warning instead of reaching the SDK.
            return true  // 已初始化，直接返回成功（不调用 destroy）
        }

        this.application = application

        // 获取 SDK Key（优先使用 AdConfigParam）
        val sdkKey = AdConfigParam.maxKey ?: config.sdkKey

        // An empty key returns false before the SDK is called, although the Application was
        // already stored above.
        if (sdkKey.isEmpty()) {
            OpLogUtil.e("OPAdLog", "MaxAdSDK sdkKey 为空，无法初始化")
            return false
        }

        OpLogUtil.d("OPAdLog", "开始初始化 MAX SDK")

        val success = MaxAdSDK.initialize(
            context = application,
            sdkKey = sdkKey,
            isDebug = config.isDebug,
            privacyUrl = config.privacyUrl,
            termsUrl = config.termsUrl
        )

        // A false result here makes AdProviderFactory return null without caching this instance.
        if (success) {
            // 注意：不在这里调用 registerAdFactories()

            // 处理测试设备
            config.testDeviceIds?.forEach { testDeviceId ->
                addTestDevice(testDeviceId)
            }
        }

        return success
    }

    override fun destroy() {
        loaders.clear()
        application = null
        // Shuts down the SDK for all instances, so isInitialized then reports whatever MaxAdSDK
        // reports after destroy.
        MaxAdSDK.destroy()
        OpLogUtil.d("OPAdLog", "MaxAdProvider 已销毁")
    }

    // getAdLoader() 已移至 AdRequestDispatcher 架构
    override fun getAdLoader(adType: AdType): AdLoader? {
        OpLogUtil.w("OPAdLog", "getAdLoader() 已废弃，请使用 AdRequestDispatcher")
        // Always null. Ad loading goes through AdRequestDispatcher instead.
        return null
    }

    override fun supportsAdType(adType: AdType): Boolean {
        return when (adType) {
            // Any other AdType gives false.
            AdType.REWARDED, AdType.INTERSTITIAL, AdType.BANNER -> true
            else -> false
        }
    }

    override fun setUserConsent(hasConsent: Boolean) {
        // Null before initialize stores it or after destroy. In that case the SDK is not called
        // and only a warning is logged.
        application?.let {
            MaxAdSDK.setHasUserConsent(it, hasConsent)
            OpLogUtil.d("OPAdLog", "用户同意状态已设置: $hasConsent")
        } ?: run {
            OpLogUtil.w("OPAdLog", "Application 不可用，无法设置用户同意状态")
        }
    }

    override fun setAgeRestrictedUser(isAgeRestricted: Boolean) {
        application?.let {
            MaxAdSDK.setIsAgeRestrictedUser(it, isAgeRestricted)
            OpLogUtil.d("OPAdLog", "年龄限制用户已设置: $isAgeRestricted")
        } ?: run {
            OpLogUtil.w("OPAdLog", "Application 不可用，无法设置年龄限制用户")
        }
    }

    override fun isPrivacyOptionsRequired(): Boolean {
        return MaxAdSDK.isPrivacyOptionsRequired()
    }

    override fun presentPrivacyOptionsForm() {
        MaxAdSDK.presentPrivacyOptionsForm()
    }

    /**
     * This is not part of AdProvider, so callers need a MaxAdProvider reference to use it.
     */
    fun setDoNotSell(doNotSell: Boolean) {
        application?.let {
            MaxAdSDK.setDoNotSell(it, doNotSell)
            OpLogUtil.d("OPAdLog", "Do Not Sell 状态已设置: $doNotSell")
        } ?: run {
            OpLogUtil.w("OPAdLog", "Application 不可用，无法设置 Do Not Sell 状态")
        }
    }

    override fun addTestDevice(deviceId: String) {
        MaxAdSDK.addTestDevice(deviceId)
    }

    /**
     * 注册广告工厂（MAX 广告自动使用此工厂）
     */
    internal fun registerAdFactories() {
        // 注册激励广告工厂
        AdRequestDispatcher.registerRewardAdFactory("max") { adData ->
            MaxRewardAd()
        }

        // 注册插页广告工厂
        AdRequestDispatcher.registerInterstitialAdFactory("max") { adData ->
            MaxInterstitialAd()
        }

        // 注册横幅广告工厂
        AdRequestDispatcher.registerBannerAdFactory("max") { adData ->
            MaxBannerAd()
        }

        // Each factory ignores adData and builds a new ad object on every call. The "max" key
        // matches the lowercased name used by AdProviderFactory.
        OpLogUtil.d("OPAdLog", "MAX 广告工厂已注册到 AdRequestDispatcher")
    }
}
