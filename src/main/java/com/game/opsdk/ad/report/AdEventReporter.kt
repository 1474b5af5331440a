/*
 * Turns ad lifecycle and ad-safety events into flat key-value maps and passes them to whatever
 * event reporter is registered at the time of the call. Each public method builds nested parameter
 * objects from an AdEventContext or from explicit arguments, flattens them with toMap, and calls
 * the private reportEvent with a fixed EventKey. The layers are base params, then ad request
 * params, then show-level params, then event-specific fields. The object keeps no state of its
 * own; it reads only the registry and AdConfigParam.appId, and only at call time. No method
 * depends on another having run first.
 */
package com.game.opsdk.ad.report

import com.game.opsdk.ad.config.AdConfigParam
import com.game.opsdk.core.api.EventReporterRegistry
import com.game.opsdk.utils.log.OpLogUtil

/**
 * 广告事件上报工具类
 *
 * 提供常用事件的快速上报方法
 * 使用示例：
 * ```kotlin
 * // 初始化事件
 * AdEventReporter.reportCoreInit(sampleNumber = 0)
 *
 * // SDK初始化错误
 * AdEventReporter.reportCoreInitError(errorCode = "CORE_INIT_FAILED", errorMessage = "错误信息")
 *
 * // 配置更新错误
 * AdEventReporter.reportConfigUpdateError(errorCode = "CONFIG_UPDATE_FAILED", errorMessage = "网络异常")
 * ```
 */
object AdEventReporter {

    /**
     * Single exit point for every event. The public methods build their params before calling
     * this, outside the try, so an exception thrown while building params still reaches the
     * caller.
     */
    private fun reportEvent(eventKey: EventKey, params: Map<String, Any>) {
        // Catching Exception here means a failing registry lookup or a throwing reporter is logged
        // and swallowed, so ad flow code that reports events is never interrupted by reporting.
        try {
            // The registry is queried on every call rather than cached, so a reporter registered
            // later receives every event sent after it is registered.
            val reporter = EventReporterRegistry.get()
            // With no reporter registered, the event is dropped after a debug log; nothing is
            // queued or replayed, so events fired before registration are lost.
            if (reporter != null) reporter.reportAdEvent(eventKey.value, params) else OpLogUtil.d("OPAdLog", "EventReporter未注册，跳过事件上报: ${eventKey.value}")
        } catch (e: Exception) {
            // Only the event key is logged, not the params map, so the log line stays short even
            // for large payloads.
            OpLogUtil.e("OPAdLog", "上报事件失败: ${eventKey.value}", e)
        }
    }

    // ==================== 具体事件上报方法 ====================


    /**
     * 初始化事件
     */
    fun reportCoreInit(
        webviewVersion: String? = null,
        playServiceVersion: String? = null,
        sampleNumber: Int = 0,
        mediation: String = "max"
    ) {
        // toMap gives the base fields; toMutableMap copies them into a new mutable map so the
        // extra init fields below can be added without touching the base params object.
        val baseParams = AdEventParamHelper.getBaseParams(mediation).toMap().toMutableMap()
        // webview_version and play_service_version are added only when non-null, so a null version
        // leaves the key out rather than sending a null value.
        webviewVersion?.let { baseParams["webview_version"] = it }
        playServiceVersion?.let { baseParams["play_service_version"] = it }
        // sample_number is always written, so with the default the payload carries 0. Any
        // same-named key from the base map is overwritten.
        baseParams["sample_number"] = sampleNumber

        // Unlike the other methods, this passes the hand-built mutable map directly instead of a
        // params object's toMap.
        reportEvent(EventKey.SnailAdCoreInit, baseParams)
    }

    /**
     * SDK初始化错误事件
     */
    fun reportCoreInitError(
        errorCode: String,
        errorMessage: String,
        mediation: String = "max"
    ) {
        // ErrorParams wraps the base params with the caller's code and message. This method and
        // reportConfigUpdateError build identical payloads and differ only in the event key.
        val params = AdEventParams.ErrorParams(
            base = AdEventParamHelper.getBaseParams(mediation),
            errorCode = errorCode,
            errorMessage = errorMessage
        )
        // The mediation default of "max" is applied before getBaseParams, so callers that omit it
        // still send that value.
        reportEvent(EventKey.SnailAdCoreInitError, params.toMap())
    }

    /**
     * 配置更新错误事件
     */
    fun reportConfigUpdateError(
        errorCode: String,
        errorMessage: String,
        mediation: String = "max"
    ) {
        // Same payload shape as reportCoreInitError; only the key passed below distinguishes a
        // config update failure from an init failure.
        val params = AdEventParams.ErrorParams(
            base = AdEventParamHelper.getBaseParams(mediation),
            errorCode = errorCode,
            errorMessage = errorMessage
        )
        // The errorCode and errorMessage strings are passed through unchanged, so their format is
        // set entirely by callers.
        reportEvent(EventKey.SnailAdConfigUpdateError, params.toMap())
    }

    /**
     * 广告请求事件
     */
    fun reportAdRequest(context: AdEventContext) {
        // Copies eleven request-level fields from the context into the request params. The same
        // block is repeated in every ad-level method below, so adding a request field means
        // changing each copy.
        val params = AdEventParamHelper.getAdRequestParams(
            adType = context.adType,
            adUnitId = context.adUnitId,
            primaryNetwork = context.primaryNetwork,
            placement = context.placement,
            placementId = context.placementId,
            adRequestId = context.adRequestId,
            mediation = context.mediation,
            ugName = context.ugName,
            ugId = context.ugId,
            adExpId = context.adExpId,
            adGroupId = context.adGroupId
        )
        // The request event carries only request-level fields; no fill, show or revenue data is
        // attached.
        reportEvent(EventKey.SnailAdAdRequest, params.toMap())
    }

    /**
     * 广告填充事件
     */
    fun reportAdFill(context: AdEventContext, duration: Long? = null) {
        // Request params are rebuilt from the context rather than cached, so each event reflects
        // the context as it is at the moment of the call.
        val adRequestParams = AdEventParamHelper.getAdRequestParams(
            adType = context.adType,
            adUnitId = context.adUnitId,
            primaryNetwork = context.primaryNetwork,
            placement = context.placement,
            placementId = context.placementId,
            adRequestId = context.adRequestId,
            mediation = context.mediation,
            ugName = context.ugName,
            ugId = context.ugId,
            adExpId = context.adExpId,
            adGroupId = context.adGroupId
        )
        // Fill params add timing, revenue and the winning network's details to the request fields.
        // duration is null unless the caller measured it, and the context supplies the rest.
        val params = AdEventParams.AdFillParams(
            base = adRequestParams,
            duration = duration,
            adValue = context.adValue,
            secondaryNetwork = context.secondaryNetwork,
            secondaryAdUnitId = context.secondaryAdUnitId,
            waterfallName = context.waterfallName,
            creativeId = context.creativeId,
            currency = context.currency,
            precision = context.precision,
            mibefenVoiceSwitch = context.mibefenVoiceSwitch,
            mibefenMaterialSwitch = context.mibefenMaterialSwitch,
            mibefenApikey = context.mibefenApikey,
        )
        // The adValue, currency and precision values come straight from the context, so the caller
        // must have filled them from the loaded ad before calling.
        reportEvent(EventKey.SnailAdAdFill, params.toMap())
    }

    /**
     * 广告填充错误事件
     */
    fun reportAdFillError(
        context: AdEventContext,
        duration: Long? = null,
        errorCode: String,
        networkErrorCode: String? = null,
        networkErrorMessage: String? = null,
        secondaryErrorCode: String? = null,
        secondaryErrorMessage: String? = null,
        errorMessage: String? = null,
    ) {
        // The request fields sent here match those in reportAdRequest for the same context, so the
        // fill outcome can be matched to its request by the shared request id.
        val adRequestParams = AdEventParamHelper.getAdRequestParams(
            adType = context.adType,
            adUnitId = context.adUnitId,
            primaryNetwork = context.primaryNetwork,
            placement = context.placement,
            placementId = context.placementId,
            adRequestId = context.adRequestId,
            mediation = context.mediation,
            ugName = context.ugName,
            ugId = context.ugId,
            adExpId = context.adExpId,
            adGroupId = context.adGroupId
        )
        // errorCode is the only required error field. The network and secondary codes and messages
        // stay null unless the caller supplies them.
        val params = AdEventParams.AdFillErrorParams(
            base = adRequestParams,
            duration = duration,
            errorCode = errorCode,
            networkErrorCode = networkErrorCode,
            networkErrorMessage = networkErrorMessage,
            secondaryErrorCode = secondaryErrorCode,
            secondaryErrorMessage = secondaryErrorMessage,
            errorMessage = errorMessage,
            mibefenVoiceSwitch = context.mibefenVoiceSwitch,
            mibefenMaterialSwitch = context.mibefenMaterialSwitch,
            mibefenApikey = context.mibefenApikey,
        )
        // This payload carries no adValue or winning-network fields, because AdFillErrorParams is
        // not given them.
        reportEvent(EventKey.SnailAdAdFillError, params.toMap())
    }

    /**
     * 广告 is ready事件
     */
    fun reportAdIsReady(context: AdEventContext, readyStatus: String? = null) {
        // The ready check reuses the request fields so its result can be matched to the request by
        // the shared request id.
        val adRequestParams = AdEventParamHelper.getAdRequestParams(
            adType = context.adType,
            adUnitId = context.adUnitId,
            primaryNetwork = context.primaryNetwork,
            placement = context.placement,
            placementId = context.placementId,
            adRequestId = context.adRequestId,
            mediation = context.mediation,
            ugName = context.ugName,
            ugId = context.ugId,
            adExpId = context.adExpId,
            adGroupId = context.adGroupId
        )
        // The ready check is sent as AdShowParams. readyStatus uses the argument when it is
        // non-null, else the context value; for example, argument null and context "b" sends "b",
        // while argument "a" sends "a" whatever the context holds.
        val params = AdEventParams.AdShowParams(
            base = adRequestParams,
            position = context.position,
            adShowId = context.adShowId,
            readyStatus = readyStatus ?: context.readyStatus,
            mibefenVoiceSwitch = context.mibefenVoiceSwitch,
            mibefenMaterialSwitch = context.mibefenMaterialSwitch,
            mibefenApikey = context.mibefenApikey
        )
        // This event reports whether the ad was ready; it is separate from the impression sent by
        // reportAdShow.
        reportEvent(EventKey.SnailAdAdIsReady, params.toMap())
    }

    /**
     * Banner展示耗时事件
     */
    fun reportBannerShowTiming(context: AdEventContext, placementType: String? = null) {
        // Banner timing skips the ad request params and builds from the base params only, so
        // adType, adUnitId, primaryNetwork and adRequestId are not included in this payload.
        val params = AdEventParams.BannerShowTimingParams(
            base = AdEventParamHelper.getBaseParams(
                mediation = context.mediation,
                ugName = context.ugName,
                ugId = context.ugId,
                adExpId = context.adExpId,
                adGroupId = context.adGroupId
            ),
            placement = context.placement,
            placementId = context.placementId,
            position = context.position,
            adShowId = context.adShowId,
            placementType = placementType ?: context.placementType
        )
        // placementType follows the same precedence: the argument wins when non-null, otherwise
        // context.placementType is used.
        reportEvent(EventKey.SnailAdBannerShowTiming, params.toMap())
    }

    /**
     * 广告曝光事件
     */
    fun reportAdShow(context: AdEventContext) {
        // The impression payload starts from the same request fields as the request and fill
        // events for this context.
        val adRequestParams = AdEventParamHelper.getAdRequestParams(
            adType = context.adType,
            adUnitId = context.adUnitId,
            primaryNetwork = context.primaryNetwork,
            placement = context.placement,
            placementId = context.placementId,
            adRequestId = context.adRequestId,
            mediation = context.mediation,
            ugName = context.ugName,
            ugId = context.ugId,
            adExpId = context.adExpId,
            adGroupId = context.adGroupId
        )
        // Of the show-style events, only impression and show error attach validRevenue and
        // mibefenShowState. Click, close and callback events leave them unset.
        val params = AdEventParams.AdShowParams(
            base = adRequestParams,
            position = context.position,
            adShowId = context.adShowId,
            mibefenVoiceSwitch = context.mibefenVoiceSwitch,
            mibefenMaterialSwitch = context.mibefenMaterialSwitch,
            mibefenApikey = context.mibefenApikey,
            validRevenue = context.validRevenue,
            mibefenShowState = context.mibefenShowState
        )
        // adVersionCode is not passed for the impression, while reportAdShowError and
        // reportAdClick do pass it.
        reportEvent(EventKey.SnailAdAdShow, params.toMap())
    }

    /**
     * 中介回调事件
     */
    fun reportMediationCallback(context: AdEventContext) {
        // The mediation callback nests three layers: request params, then show params, then
        // callback params.
        val adRequestParams = AdEventParamHelper.getAdRequestParams(
            adType = context.adType,
            adUnitId = context.adUnitId,
            primaryNetwork = context.primaryNetwork,
            placement = context.placement,
            placementId = context.placementId,
            adRequestId = context.adRequestId,
            mediation = context.mediation,
            ugName = context.ugName,
            ugId = context.ugId,
            adExpId = context.adExpId,
            adGroupId = context.adGroupId
        )
        // The show layer here omits adVersionCode, validRevenue and mibefenShowState.
        val adShowParams = AdEventParams.AdShowParams(
            base = adRequestParams,
            position = context.position,
            adShowId = context.adShowId,
            mibefenVoiceSwitch = context.mibefenVoiceSwitch,
            mibefenMaterialSwitch = context.mibefenMaterialSwitch,
            mibefenApikey = context.mibefenApikey
        )
        // The revenue fields adValue, currency and precision sit on this outer layer, next to the
        // winning network's details.
        val params = AdEventParams.MediationCallbackParams(
            base = adShowParams,
            secondaryNetwork = context.secondaryNetwork,
            secondaryAdUnitId = context.secondaryAdUnitId,
            waterfallName = context.waterfallName,
            creativeId = context.creativeId,
            currency = context.currency,
            adValue = context.adValue,
            precision = context.precision
        )
        // The key is SnailAdShowCallbackReceived, so this payload is recorded under a
        // show-callback key, not a mediation-specific one.
        reportEvent(EventKey.SnailAdShowCallbackReceived, params.toMap())
    }

    /**
     * 广告展示错误事件
     */
    fun reportAdShowError(
        context: AdEventContext,
        errorCode: String,
        errorMessage: String? = null,
        secondaryErrorCode: String? = null,
        secondaryErrorMessage: String? = null
    ) {
        // Show errors use the fullest show layer, with adVersionCode, validRevenue and
        // mibefenShowState all set, so failed and successful impressions can be compared field by
        // field.
        val adRequestParams = AdEventParamHelper.getAdRequestParams(
            adType = context.adType,
            adUnitId = context.adUnitId,
            primaryNetwork = context.primaryNetwork,
            placement = context.placement,
            placementId = context.placementId,
            adRequestId = context.adRequestId,
            mediation = context.mediation,
            ugName = context.ugName,
            ugId = context.ugId,
            adExpId = context.adExpId,
            adGroupId = context.adGroupId
        )
        // This show layer matches reportAdShow's, with adVersionCode added.
        val adShowParams = AdEventParams.AdShowParams(
            base = adRequestParams,
            position = context.position,
            adShowId = context.adShowId,
            adVersionCode = context.adVersionCode,
            mibefenVoiceSwitch = context.mibefenVoiceSwitch,
            mibefenMaterialSwitch = context.mibefenMaterialSwitch,
            mibefenApikey = context.mibefenApikey,
            validRevenue = context.validRevenue,
            mibefenShowState = context.mibefenShowState
        )
        // Besides the required errorCode, the primary message and the secondary code and message
        // are optional and stay null unless given.
        val params = AdEventParams.AdShowErrorParams(
            base = adShowParams,
            secondaryNetwork = context.secondaryNetwork,
            secondaryAdUnitId = context.secondaryAdUnitId,
            waterfallName = context.waterfallName,
            creativeId = context.creativeId,
            errorCode = errorCode,
            errorMessage = errorMessage,
            secondaryErrorCode = secondaryErrorCode,
            secondaryErrorMessage = secondaryErrorMessage
        )
        // No revenue fields such as adValue or currency are attached to a show error.
        reportEvent(EventKey.SnailAdAdShowError, params.toMap())
    }

    /**
     * 广告点击事件
     */
    fun reportAdClick(context: AdEventContext) {
        // The click payload is built from the same request fields as the impression, so a click
        // can be matched to its impression through adRequestId and adShowId.
        val adRequestParams = AdEventParamHelper.getAdRequestParams(
            adType = context.adType,
            adUnitId = context.adUnitId,
            primaryNetwork = context.primaryNetwork,
            placement = context.placement,
            placementId = context.placementId,
            adRequestId = context.adRequestId,
            mediation = context.mediation,
            ugName = context.ugName,
            ugId = context.ugId,
            adExpId = context.adExpId,
            adGroupId = context.adGroupId
        )
        // Clicks include adVersionCode in the show layer, like show errors and unlike impressions,
        // closes and callbacks.
        val adShowParams = AdEventParams.AdShowParams(
            base = adRequestParams,
            position = context.position,
            adShowId = context.adShowId,
            adVersionCode = context.adVersionCode,
            mibefenVoiceSwitch = context.mibefenVoiceSwitch,
            mibefenMaterialSwitch = context.mibefenMaterialSwitch,
            mibefenApikey = context.mibefenApikey
        )
        // AdClickParams adds only the winning network and creative identifiers on top of the show
        // layer.
        val params = AdEventParams.AdClickParams(
            base = adShowParams,
            secondaryNetwork = context.secondaryNetwork,
            secondaryAdUnitId = context.secondaryAdUnitId,
            waterfallName = context.waterfallName,
            creativeId = context.creativeId
        )
        // No revenue or duration is attached to a click.
        reportEvent(EventKey.SnailAdAdClick, params.toMap())
    }

    /**
     * 广告关闭事件
     */
    fun reportAdClose(context: AdEventContext, duration: Long? = null) {
        // Close events rebuild the request and show layers from the context, so the context must
        // still hold the values it had at show time.
        val adRequestParams = AdEventParamHelper.getAdRequestParams(
            adType = context.adType,
            adUnitId = context.adUnitId,
            primaryNetwork = context.primaryNetwork,
            placement = context.placement,
            placementId = context.placementId,
            adRequestId = context.adRequestId,
            mediation = context.mediation,
            ugName = context.ugName,
            ugId = context.ugId,
            adExpId = context.adExpId,
            adGroupId = context.adGroupId
        )
        // This show layer has no adVersionCode, validRevenue or mibefenShowState.
        val adShowParams = AdEventParams.AdShowParams(
            base = adRequestParams,
            position = context.position,
            adShowId = context.adShowId,
            mibefenVoiceSwitch = context.mibefenVoiceSwitch,
            mibefenMaterialSwitch = context.mibefenMaterialSwitch,
            mibefenApikey = context.mibefenApikey
        )
        // duration is taken from the argument and is null when the caller omits it.
        val params = AdEventParams.AdCloseParams(
            base = adShowParams,
            duration = duration,
            secondaryNetwork = context.secondaryNetwork,
            secondaryAdUnitId = context.secondaryAdUnitId,
            waterfallName = context.waterfallName,
            creativeId = context.creativeId
        )
        // Apart from the key and duration, this payload has the same fields as the rewarded
        // callback payload below.
        reportEvent(EventKey.SnailAdAdClose, params.toMap())
    }

    /**
     * 广告激励回调事件
     */
    fun reportRewardedCallback(context: AdEventContext) {
        // The rewarded callback reuses the request-param block so the reward can be matched to its
        // request and show ids.
        val adRequestParams = AdEventParamHelper.getAdRequestParams(
            adType = context.adType,
            adUnitId = context.adUnitId,
            primaryNetwork = context.primaryNetwork,
            placement = context.placement,
            placementId = context.placementId,
            adRequestId = context.adRequestId,
            mediation = context.mediation,
            ugName = context.ugName,
            ugId = context.ugId,
            adExpId = context.adExpId,
            adGroupId = context.adGroupId
        )
        // The show layer here omits adVersionCode, so the rewarded payload lacks that field even
        // though it shares AdClickParams with reportAdClick.
        val adShowParams = AdEventParams.AdShowParams(
            base = adRequestParams,
            position = context.position,
            adShowId = context.adShowId,
            mibefenVoiceSwitch = context.mibefenVoiceSwitch,
            mibefenMaterialSwitch = context.mibefenMaterialSwitch,
            mibefenApikey = context.mibefenApikey
        )
        // AdClickParams is reused as the payload shape; the event key passed below is what
        // separates a reward from a click.
        val params = AdEventParams.AdClickParams(
            base = adShowParams,
            secondaryNetwork = context.secondaryNetwork,
            secondaryAdUnitId = context.secondaryAdUnitId,
            waterfallName = context.waterfallName,
            creativeId = context.creativeId
        )
        // Any change to AdClickParams alters both the click payload and the rewarded payload.
        reportEvent(EventKey.SnailAdRewardedCallbackReceived, params.toMap())
    }


    /**
     * Banner展示时长事件
     */
    fun reportBannerDuration(
        context: AdEventContext,
        duration: Long? = null
    ) {
        // Like banner timing, this builds from the base params plus placement and show ids,
        // without request-level fields.
        val params = AdEventParams.BannerDurationParams(
            base = AdEventParamHelper.getBaseParams(
                mediation = context.mediation,
                ugName = context.ugName,
                ugId = context.ugId,
                adExpId = context.adExpId,
                adGroupId = context.adGroupId
            ),
            placement = context.placement,
            placementId = context.placementId,
            position = context.position,
            adShowId = context.adShowId,
            duration = duration
        )
        // duration defaults to null, so a caller that did not time the banner sends the event with
        // no duration value.
        reportEvent(EventKey.SnailAdBannerDuration, params.toMap())
    }

    /**
     * AppHarbr配置变更事件
     */
    fun reportMibeFenConfigChange(
        mibefenApikey: String? = null,
        mibefenVoiceSwitch: String? = null,
        mediation: String? = null
    ) {
        // mediation is nullable here with no "max" default, unlike the core init methods; a null
        // value is passed to getBaseParams unchanged.
        val params = AdEventParams.MibeFenConfigChangeParams(
            base = AdEventParamHelper.getBaseParams(mediation),
            mibefenApikey = mibefenApikey,
            mibefenVoiceSwitch = mibefenVoiceSwitch
        )
        // Only the key and voice switch are sent; no material switch is part of this config-change
        // payload.
        reportEvent(EventKey.AdcMibefenConfigChange, params.toMap())
    }

    /**
     * AppHarbr初始化完成事件
     */
    fun reportMibeFenInitSuccess(
        initStatus: String? = null,
        errorMsg: String? = null,
        mibefenApikey: String? = null,
        mibefenVoiceSwitch: String? = null
    ) {
        // getBaseParams is called with no arguments here, so its own defaults decide the mediation
        // and experiment fields.
        val params = AdEventParams.MibeFenConfigFinishParams(
            base = AdEventParamHelper.getBaseParams(),
            initStatus = initStatus,
            errorMsg = errorMsg,
            mibefenApikey = mibefenApikey,
            mibefenVoiceSwitch = mibefenVoiceSwitch
        )
        // The same key carries both outcomes; initStatus and errorMsg in the payload tell a failed
        // init from a successful one.
        reportEvent(EventKey.AdcMibefenFinished, params.toMap())
    }

    /**
     * AppHarbr屏蔽事件
     */
    fun reportMibeFenBlocked(
        adsUnitId: String? = null,
        ugName: String? = null,
        ugId: String? = null,
        adType: String? = null,
        natAdUnitId: String? = null,
        blockReason: String? = null,
        reportReason: String? = null,
        networkName: String? = null,
        mibefenCreativeId: String? = null,
        mibefenApikey: String? = null,
        primaryObject: String? = null,
        mibefenVoiceSwitch: String? = null,
        mibefenMaterialSwitch: String? = null,
        mediation: String? = null
    ) {
        // The blocked, analyzed and incident methods take no context. Every field comes from
        // explicit, nullable arguments that are passed through unchanged, so callers must supply
        // ids themselves.
        val params = AdEventParams.MibeFenBlockedParams(
            base = AdEventParamHelper.getBaseParams(mediation),
            adsUnitId = adsUnitId,
            ugName = ugName,
            ugId = ugId,
            adType = adType,
            natAdUnitId = natAdUnitId,
            blockReason = blockReason,
            reportReason = reportReason,
            networkName = networkName,
            mibefenCreativeId = mibefenCreativeId,
            mibefenApikey = mibefenApikey,
            primaryObject = primaryObject,
            mibefenVoiceSwitch = mibefenVoiceSwitch,
            mibefenMaterialSwitch = mibefenMaterialSwitch
        )
        // None of ugName, ugId or adType is placed in the base params here; they are sent as
        // fields of MibeFenBlockedParams instead.
        reportEvent(EventKey.AdcMibefenBlocked, params.toMap())
    }

    /**
     * AppHarbr分析结果上传
     */
    fun reportMibeFenAnalyzed(
        adsUnitId: String? = null,
        ugName: String? = null,
        ugId: String? = null,
        analyzedState: String? = null,
        adType: String? = null,
        natAdUnitId: String? = null,
        adsName: String? = null,
        mibefenCreativeId: String? = null,
        mibefenApikey: String? = null,
        primaryObject: String? = null,
        mibefenVoiceSwitch: String? = null,
        mibefenMaterialSwitch: String? = null,
        mediation: String? = null,
        networkName: String? = null
    ) {
        // Analyzed results add analyzedState and adsName on top of the ad identifiers. blockReason
        // and reportReason are not part of this payload.
        val params = AdEventParams.MibeFenAnalyzedParams(
            base = AdEventParamHelper.getBaseParams(mediation),
            adsUnitId = adsUnitId,
            ugName = ugName,
            ugId = ugId,
            analyzedState = analyzedState,
            adType = adType,
            natAdUnitId = natAdUnitId,
            adsName = adsName,
            mibefenCreativeId = mibefenCreativeId,
            mibefenApikey = mibefenApikey,
            primaryObject = primaryObject,
            mibefenVoiceSwitch = mibefenVoiceSwitch,
            mibefenMaterialSwitch = mibefenMaterialSwitch,
            networkName = networkName
        )
        // networkName is taken from the argument; nothing is filled in from a context or from the
        // mediation value.
        reportEvent(EventKey.AdcMibefenAnalyzed, params.toMap())
    }

    /**
     * AppHarbr事件上报
     */
    fun reportMibeFenIncident(
        adsUnitId: String? = null,
        ugName: String? = null,
        ugId: String? = null,
        adType: String? = null,
        natAdUnitId: String? = null,
        mibefenApikey: String? = null,
        adsName: String? = null,
        mibefenCreativeId: String? = null,
        blockReason: String? = null,
        reportReason: String? = null,
        primaryObject: String? = null,
        mibefenVoiceSwitch: String? = null,
        mibefenMaterialSwitch: String? = null,
        mediation: String? = null,
        networkName: String? = null
    ) {
        // The incident payload carries both adsName and the block and report reasons, so it is a
        // superset of the blocked and analyzed field sets.
        val params = AdEventParams.MibeFenIncidentParams(
            base = AdEventParamHelper.getBaseParams(mediation),
            adsUnitId = adsUnitId,
            ugName = ugName,
            ugId = ugId,
            adType = adType,
            natAdUnitId = natAdUnitId,
            mibefenApikey = mibefenApikey,
            adsName = adsName,
            mibefenCreativeId = mibefenCreativeId,
            blockReason = blockReason,
            reportReason = reportReason,
            primaryObject = primaryObject,
            mibefenVoiceSwitch = mibefenVoiceSwitch,
            mibefenMaterialSwitch = mibefenMaterialSwitch,
            networkName = networkName
        )
        // As with the other methods that take no context, an omitted argument is passed on as
        // null.
        reportEvent(EventKey.AdcMibefenIncident, params.toMap())
    }

    /**
     * AppHarbr缓存删除事件
     */
    fun reportMibeFenCacheRemove(
        context: AdEventContext,
        mibefenShowState: String? = null
    ) {
        // mediation and adsSource are fixed to "max" whatever context.mediation holds. appId is
        // read from AdConfigParam at call time. mibefenShowState comes from the argument, not the
        // context.
        val params = AdEventParams.MibeFenCacheRemoveParams(
            base = AdEventParamHelper.getBaseParams(
                mediation = "max"
            ),
            mibefenVoiceSwitch = context.mibefenVoiceSwitch,
            mibefenMaterialSwitch = context.mibefenMaterialSwitch,
            mibefenApikey = context.mibefenApikey,
            mibefenShowState = mibefenShowState,
            appId = AdConfigParam.appId,
            adsUnitId = context.placementId,
            natAdUnitId = context.adUnitId,
            adsSource = "max",
            ugName = context.ugName,
            adExpId = context.adExpId,
            adGroupId = context.adGroupId,
            ugId = context.ugId,
            adType = context.adType.value,
            revenue = context.adValue,
            networkName = context.secondaryNetwork,
            networkPlacement = context.secondaryAdUnitId,
            networkSourceId = context.primaryNetwork
        )
        // The context fields are renamed on the way out: placementId becomes adsUnitId, adUnitId
        // becomes natAdUnitId, adValue becomes revenue, secondaryNetwork becomes networkName, and
        // primaryNetwork becomes networkSourceId.
        reportEvent(EventKey.AdcMibefenCacheRemove, params.toMap())
    }
}
