package com.game.opsdk.ad.core

import android.app.Application
import com.game.opsdk.ad.config.AdConfig
import com.game.opsdk.ad.loader.AdLoader

/**
 * 广告平台提供者抽象接口
 *
 * 每个广告平台（如 AppLovin、Google AdMob、ironSource 等）都需要实现此接口。
 */
interface AdProvider {

    /**
     * 初始化广告 SDK
     *
     * @param application Application 上下文
     * @param config      广告配置
     * @return true 表示初始化成功，false 表示失败
     */
    fun initialize(application: Application, config: AdConfig): Boolean

    /**
     * 获取广告平台名称
     */
    val providerName: String

    /**
     * 获取指定类型的 AdLoader 实例
     *
     * @param adType 广告类型（Banner / Interstitial / Rewarded）
     * @return 对应的 AdLoader 实例
     */
    fun getAdLoader(adType: AdType): AdLoader?

    /**
     * 检查 SDK 是否已初始化
     */
    fun isInitialized(): Boolean

    /**
     * 释放资源
     */
    fun destroy()

    /**
     * 设置用户 GDPR 同意状态
     */
    fun setUserConsent(hasConsent: Boolean) {}

    /**
     * 设置年龄限制状态
     */
    fun setAgeRestrictedUser(isAgeRestricted: Boolean) {}

    /**
     * 检查是否需要显示隐私抉择表单
     */
    fun isPrivacyOptionsRequired(): Boolean

    /**
     * 显示隐私抉择表单
     */
    fun presentPrivacyOptionsForm() {}

    /**
     * 当前平台是否支持指定广告类型
     */
    fun supportsAdType(adType: AdType): Boolean

    /**
     * 添加测试设备
     */
    fun addTestDevice(deviceId: String) {}
}
