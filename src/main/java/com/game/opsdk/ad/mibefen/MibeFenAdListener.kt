/*
 * Forwards the ad-quality engine's callbacks for one MAX ad to AdEventReporter, where a block, an
 * incident and an analysis each become one report. Every report carries the ad's identity from
 * OPAdData, with null fields when adData is null, and the zone id given at construction. The
 * engine key and voice switch are read from BaseGlobalParam when the callback fires, so a later
 * config change shows in later reports. Mediation is always reported as "max".
 */
package com.game.opsdk.ad.mibefen

import com.game.opsdk.ad.model.OPAdData
import com.game.opsdk.ad.report.AdEventReporter
import com.game.opsdk.core.param.BaseGlobalParam
import com.mibefen.sdk.engine.listeners.AHAnalyze
import com.mibefen.sdk.engine.listeners.AHIncident
import com.mibefen.sdk.engine.listeners.AdAnalyzedInfo
import com.mibefen.sdk.engine.listeners.AdIncidentInfo

/**
 * 广告素材检测（MibeFen）结果监听：一条 MAX 广告交给引擎时一并交出，屏蔽、事件与分析结果上报到统计
 */
class MibeFenAdListener(private val adData: OPAdData?, private val zoneId: String) : AHIncident, AHAnalyze {

    /**
     * Computed on every access, not stored: "1" only when the ad unit config's material switch is
     * exactly 1, and "0" for a null adData, a null config or any other value.
     */
    private val materialSwitch get() = if (adData?.adUnitConfigs?.mibefenMaterialSwitch == 1) "1" else "0"

    /**
     * Reason lists are flattened with joinToString's default ", " separator, so reasons A and B
     * become "A, B" and an empty list becomes an empty string.
     */
    override fun onAdBlocked(adIncidentInfo: AdIncidentInfo) = AdEventReporter.reportMibeFenBlocked(
        adsUnitId = adData?.adUnitId, ugName = adData?.adUnitCustomName, ugId = adData?.adUnitCustomId,
        adType = adData?.adType, natAdUnitId = zoneId, blockReason = adIncidentInfo.blockReasons.joinToString(),
        reportReason = adIncidentInfo.reportReasons.joinToString(), networkName = adIncidentInfo.adNetwork?.displayName,
        mibefenCreativeId = adIncidentInfo.creativeId, mibefenApikey = BaseGlobalParam.mibefenKey,
        mibefenVoiceSwitch = BaseGlobalParam.mibefenVoiceSwitch, mibefenMaterialSwitch = materialSwitch, mediation = "max"
    )

    /**
     * Carries the same fields as a block report, plus the ad's name.
     */
    override fun onAdIncident(adIncidentInfo: AdIncidentInfo) = AdEventReporter.reportMibeFenIncident(
        adsUnitId = adData?.adUnitId, ugName = adData?.adUnitCustomName, ugId = adData?.adUnitCustomId,
        adType = adData?.adType, natAdUnitId = zoneId, mibefenApikey = BaseGlobalParam.mibefenKey,
        adsName = adData?.name, mibefenCreativeId = adIncidentInfo.creativeId,
        blockReason = adIncidentInfo.blockReasons.joinToString(), reportReason = adIncidentInfo.reportReasons.joinToString(),
        mibefenVoiceSwitch = BaseGlobalParam.mibefenVoiceSwitch, mibefenMaterialSwitch = materialSwitch, mediation = "max",
        networkName = adIncidentInfo.adNetwork?.displayName
    )

    /**
     * Only the name of the analysis result enum is reported, and there are no reason lists here.
     */
    override fun onAdAnalyzed(adAnalyzedInfo: AdAnalyzedInfo) = AdEventReporter.reportMibeFenAnalyzed(
        adsUnitId = adData?.adUnitId, ugName = adData?.adUnitCustomName, ugId = adData?.adUnitCustomId,
        analyzedState = adAnalyzedInfo.result.name, adType = adData?.adType, natAdUnitId = zoneId, adsName = adData?.name,
        mibefenApikey = BaseGlobalParam.mibefenKey, mibefenVoiceSwitch = BaseGlobalParam.mibefenVoiceSwitch,
        mibefenMaterialSwitch = materialSwitch, mediation = "max", networkName = adAnalyzedInfo.adNetwork?.displayName
    )
}
