/*
 * Holds session-wide values for ad event reporting in a singleton and builds the parameter objects
 * that events are sent with. Call initialize first: it creates a random session id and reads the
 * SDK, WebView and Play Services versions and the sample number. Before that, getBaseParams
 * carries null fields and reportCoreInit passes nulls and 0. getAdRequestParams layers request
 * fields on top of getBaseParams, and reportCoreInit hands the stored values to AdEventReporter.
 */
package com.game.opsdk.ad.report

import android.content.Context
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.utils.DeviceUtils
import java.util.UUID

/**
 * 广告事件参数辅助工具类
 * 用于构建和管理广告事件参数
 */
internal object AdEventParamHelper {

    /**
     * Null until initialize runs, and also null when the lookup fails.
     */
    private var playServiceVersion: String? = null

    // 这些值在 SDK 初始化时设置
    private var adSessionId: String? = null // 会话ID，初始化时生成
    private var sdkVersion: String? = null  // SDK版本号
    private var webviewVersion: String? = null  // WebView版本号
    /**
     * Stays 0, because getOrGenerateSampleNumber returns 0.
     */
    private var sampleNumber: Int = 0  // 采样编号，用于核心能力初始化时上报

    fun initialize(context: Context) {
        // Each initialize call replaces the session id, so events sent after a second call carry a
        // different session.
        adSessionId = UUID.randomUUID().toString()
        sdkVersion = getSdkVersion()
        webviewVersion = DeviceUtils.getWebViewVersion(context)
        playServiceVersion = getPlayServiceVersion(context)
        sampleNumber = getOrGenerateSampleNumber()
    }
    fun getBaseParams(
        mediation: String? = null,
        ugName: String? = null,
        ugId: String? = null,
        adExpId: String? = null,
        adGroupId: String? = null
    ): AdEventParams.BaseParams {
        // A null mediation becomes "max", so getBaseParams() with no arguments yields mediation
        // "max" and null experiment and group fields.
        return AdEventParams.BaseParams(
            sdkVersion = sdkVersion,
            adSessionId = adSessionId,
            mediation = mediation ?: "max",
            adExpId = adExpId,
            adGroupId = adGroupId,
            ugName = ugName,
            ugId = ugId
        )
    }

    /**
     * 获取广告请求参数
     *
     * @param adType 广告类型
     * @param adUnitId 广告代码位ID
     * @param primaryNetwork 主要广告网络，默认为 "max"
     * @param placement 广告位名称（可选）
     * @param placementId 广告位ID（可选）
     * @param adRequestId 广告请求ID（可选）
     * @param mediation 中介平台（可选）
     * @param ugName 实验组名称（可选）
     * @param ugId 实验组ID（可选）
     * @param adExpId 广告实验ID（可选）
     * @param adGroupId 广告组ID（可选）
     * @return AdRequestParams 配置好的广告请求参数
     */
    fun getAdRequestParams(
        adType: AdType,
        adUnitId: String,
        primaryNetwork: String = "max",
        placement: String? = null,
        placementId: String? = null,
        adRequestId: String? = null,
        mediation: String? = null,
        ugName: String? = null,
        ugId: String? = null,
        adExpId: String? = null,
        adGroupId: String? = null
    ): AdEventParams.AdRequestParams {
        // adType is sent as its value property; the primaryNetwork default of "max" is separate
        // from the mediation default applied in getBaseParams.
        return AdEventParams.AdRequestParams(
            base = getBaseParams(mediation, ugName, ugId, adExpId, adGroupId),
            primaryNetwork = primaryNetwork,
            adUnitId = adUnitId,
            placement = placement,
            placementId = placementId,
            adType = adType.value,
            adRequestId = adRequestId
        )
    }

    /**
     * 获取 SDK 版本号
     */
    private fun getSdkVersion(): String {
        // Returns a constant, so the reported version changes only when this literal is edited.
        return "1.2.0"
    }


    /**
     * 获取 Google Play Services 版本
     */
    private fun getPlayServiceVersion(context: Context): String? {
        return try {
            // Flags 0 requests no extra package details; when the package is not installed,
            // getPackageInfo throws and the catch returns null.
            context.packageManager.getPackageInfo("com.google.android.gms", 0).versionName
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 获取采样编号
     */
    private fun getOrGenerateSampleNumber(): Int {
        // 默认返回 0
        return 0
    }

    /**
     * 上报核心能力初始化成功事件
     */
    fun reportCoreInit(mediation: String = "max") {
        // Sends the values stored by initialize, so calling this before initialize reports null
        // versions and sample 0.
        AdEventReporter.reportCoreInit(
            webviewVersion = webviewVersion,
            playServiceVersion = playServiceVersion,
            sampleNumber = sampleNumber,
            mediation = mediation
        )
    }
}
