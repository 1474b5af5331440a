/*
 * Sends activation, daily-active and attribution events through BISDKFacade.trackEvent with the
 * DAILY_ACTIVE or ATTRIBUTION code, and keeps a first-activation flag in OpSPUtils.
 */
package app.tracking

import analytics.EventConfigHolder
import app.abtest.BISDKFacade
import com.game.opsdk.utils.OpSPUtils

/**
 * BIS 内部事件：激活、日活与归因，均为实时上报类型
 */
object BisEventTracker {
    private const val KEY_FIRST_ACTIVATION = "op_bis_first_activation"

    /**
     * 首次激活事件，只在本机第一次启动时发送
     */
    fun trackFirstActivation() {
        val sp = OpSPUtils.getInstance()
        if (sp.getBoolean(KEY_FIRST_ACTIVATION, false)) return
        // The flag is written only after track returns, so if track throws, the event is tried
        // again on the next call.
        track("alive_activate", null)
        sp.putBoolean(KEY_FIRST_ACTIVATION, true)
    }

    /**
     * 日活类事件
     */
    fun track(eventName: String, eventParams: Map<String, Any?>?) {
        BISDKFacade.trackEvent(eventName, EventConfigHolder.DAILY_ACTIVE.code, eventParams ?: emptyMap())
    }

    /**
     * 归因事件，附带归因回传耗时（毫秒）
     */
    fun track(consumeTime: Long, attributionData: Map<String, Any?>) {
        // consume_time is added last, so it replaces any consume_time already in attributionData.
        BISDKFacade.trackEvent("alive_attribution", EventConfigHolder.ATTRIBUTION.code, attributionData + ("consume_time" to consumeTime))
    }
}
