/*
 * Builds one request per ad unit id, fetches them all in a single service call, derives an updated
 * config from the original for each returned entry, and passes the map to the callback on the main
 * dispatcher; any exception delivers an empty map instead.
 */
package com.game.opsdk.ad.manager

import com.game.opsdk.ad.config.AdConfig
import com.game.opsdk.ad.config.AdConfigUpdater
import com.game.opsdk.utils.log.OpLogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetch configs in a single batch and deliver on main thread.
 */
suspend fun fetchConfigsBatch(
    adUnitIds: List<String>,
    manager: AdConfigManager,
    originalConfig: AdConfig,
    callback: (Map<String, AdConfig>) -> Unit,
) {
    try {
        val requests = adUnitIds.map { adUnitId ->
            manager.buildRequest(adUnitId, manager.inferAdType(adUnitId, originalConfig))
        }
        val batchResult = manager.configService.getAdUnitConfigs(requests)
        // Keys come from the service's result, so units absent from the response are dropped and
        // the logged count can fall below the requested count.
        val updatedConfigs = batchResult.mapValues { (_, adData) ->
            AdConfigUpdater.updateFromAdData(originalConfig, adData)
        }
        OpLogUtil.d(
            "OPAdLog",
            "Batch config update completed: ${updatedConfigs.size}/${adUnitIds.size}",
        )
        withContext(Dispatchers.Main) {
            deliverUpdatedConfigs(callback, updatedConfigs)
        }
    } catch (e: Exception) {
        OpLogUtil.e("OPAdLog", "批量获取配置时发生异常", e)
        withContext(Dispatchers.Main) {
            deliverEmptyConfigs(callback)
        }
    }
}
