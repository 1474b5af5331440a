/*
 * Resolves ad configuration for each ad unit through three tiers: an in-memory map checked against
 * a cache window, a JSON copy in SharedPreferences, and a network request that sends the last
 * ETag. getConfigAndUpdate tries those tiers in order. On a miss it launches a coroutine on the IO
 * scope, whose result rewrites the memory entry, ETag, timestamp and stored copy before the
 * callback runs on the main thread. buildRequest fills in device, install and channel fields for
 * every request, and inferAdType maps an ad unit ID to a type for the batch path. The three
 * concurrent maps share ad unit IDs as keys; only configs and ETags are persisted, not timestamps.
 */
package com.game.opsdk.ad.manager

import android.app.Application
import com.game.opsdk.ad.config.AdConfig
import com.game.opsdk.ad.config.AdConfigParam
import com.game.opsdk.ad.config.AdGlobalData
import com.game.opsdk.ad.model.OPAdData
import com.game.opsdk.ad.network.AdRequest
import com.game.opsdk.ad.network.AdUnitConfigRequestBuilder
import com.game.opsdk.ad.network.AdUnitConfigService
import com.game.opsdk.ad.report.AdEventReporter
import com.game.opsdk.core.param.BaseGlobalParam
import com.game.opsdk.utils.DeviceUtils
import com.game.opsdk.utils.GsonUtil
import com.game.opsdk.utils.OpSPUtils
import com.game.opsdk.utils.log.OpLogUtil
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 广告配置信息更新管理器
 * 
 * 功能：
 * 1. 从服务端获取最新的广告配置
 * 2. 使用 ETag 机制判断配置是否变更
 * 3. 支持本地缓存，减少网络请求
 */
class AdConfigManager(private val application: Application) {

    // A bare host gets https://, as the maker's server expects; a value that carries its own scheme is kept.
    private val baseUrl = AdConfigParam.httpHost.let { if (it != null && "://" in it) it else "https://$it" } + "/"
    /**
     * Runs on the IO dispatcher; SupervisorJob keeps one failed request from cancelling the other
     * requests launched in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    internal val configService: AdUnitConfigService = AdUnitConfigService.create(baseUrl)

    // 本地缓存：key=ad_unit_id, value=OPAdData
    private val configCache: MutableMap<String, OPAdData> = ConcurrentHashMap()
    
    // ETag 缓存：key=ad_unit_id, value=etag
    private val etagCache: MutableMap<String, String> = ConcurrentHashMap()
    /**
     * Time in epoch milliseconds when each unit's memory entry was stored or last refreshed. It is
     * held only in memory, so it reads as 0 after the process starts again.
     */
    private val cacheTimeMap: MutableMap<String, Long> = ConcurrentHashMap()
    private val spUtils: OpSPUtils = OpSPUtils.getInstance()

    /**
     * The callback runs directly on the calling thread when a cache tier answers, and on the main
     * dispatcher when the network path answers.
     */
    fun getConfigAndUpdate(adUnitId: String,adType: String,callback: (OPAdData?) -> Unit) {
        val currentTime = System.currentTimeMillis()

        // 检查内存缓存是否有效
        val memoryCachedTime = cacheTimeMap[adUnitId] ?: 0L

        var cacheConfig =configCache[adUnitId]

        if (cacheConfig != null) {
            // 检查内存缓存是否过期
            val isMemoryCacheValid = (currentTime - memoryCachedTime) <= AdGlobalData.getCacheTime()
            // The age limit is inclusive: with a cache time of 3600000 ms, an entry stored at 1000
            // is still used at 3601000 (age 3600000) and expires one millisecond later.
            if (isMemoryCacheValid) {
                OpLogUtil.d("OPAdLog","使用内存缓存配置: $adUnitId（未过期）")
                callback(cacheConfig)
                return
            } else {
                OpLogUtil.d("OPAdLog","内存缓存配置已过期: $adUnitId，尝试 SP 缓存")
            }
        }
    
            // 内存缓存不可用或已过期，从 SP 加载并检查是否过期
            val cachedEtag = etagCache[adUnitId] ?:spUtils.getString(AdGlobalData.getEtagKey(adUnitId))
            // The ETag read above prefers memory, then SharedPreferences, and may stay null. An
            // empty stored string, or JSON that Gson cannot parse, yields a null config rather
            // than an error.
            val adConfigJson =spUtils.getString(AdGlobalData.getAdConfigKey(adUnitId))
            val cachedConfig = adConfigJson?.let {
                if (it.isNotEmpty()) {
                    try {
                        GsonUtil.gson.fromJson(it, OPAdData::class.java)
                    } catch (e: Exception) {
                        OpLogUtil.e("OPAdLog", "解析 SP 缓存配置失败", e)
                        null
                    }
                } else 
                {
                    null
                }
            }


    // Age is measured from the same in-memory timestamp as above. So when a memory config existed
    // and had expired, this check fails too; it can pass only when the config is absent from
    // memory but its timestamp is still recent, as after clearCache. With no timestamp the value
    // is 0, and the age equals the current epoch time.
    if (cachedConfig != null) {
        // 检查 SP 缓存是否过期
        val isSpCacheValid = (currentTime - memoryCachedTime) <= AdGlobalData.getCacheTime()
        if (isSpCacheValid) {
            configCache[adUnitId] = cachedConfig

            // Keeps the original timestamp, so promoting the stored copy does not extend its
            // expiry.
            cacheTimeMap[adUnitId] = memoryCachedTime
            if (cachedEtag != null) {
                etagCache[adUnitId] = cachedEtag
            }
            OpLogUtil.d("OPAdLog","使用 SP 缓存配置: $adUnitId（未过期）")
            callback(cachedConfig)
            return
        } else {
            OpLogUtil.d("OPAdLog","SP 缓存配置已过期: $adUnitId，正在从网络请求")
        }
    } else {
        OpLogUtil.d("OPAdLog","无 SP 缓存配置: $adUnitId，正在从网络请求")
    }

    
        // 获取缓存数据用于返回（优先使用内存缓存，其次使用 SP 缓存配置）
        val fallbackConfig = configCache[adUnitId] ?: cachedConfig
        

        //开启线程从网络请求配置
        scope.launch {
            // fallbackConfig is captured before launching and holds the expired memory entry, or
            // else the parsed stored copy, so a failed or empty response can still answer.
            try {
                val request = buildRequest(adUnitId, adType)
                    .copy(etag = cachedEtag ?: "")
                
                // The request carries the cached ETag, or an empty string when none is known;
                // buildRequest itself always sets it empty.
                var result = configService.getAdUnitConfig(request)
                
                // Three outcomes follow. New data with a new non-null ETag replaces everything. No
                // data reuses fallbackConfig. Data with a missing or unchanged ETag is stored like
                // fresh data, but the ETag changes only if a non-empty one came back.
                val config =  result.adData
                val etag = result.etag

                // 处理结果
                if (config != null && etag != null && etag != cachedEtag) {
                    // etag 已变更，使用新配置
                    configCache[adUnitId] = config
                    cacheTimeMap[adUnitId] = System.currentTimeMillis()
                    etagCache[adUnitId] = etag
                    // 保存到 SharedPreferences
                    spUtils.putString(
                        AdGlobalData.getAdConfigKey(adUnitId),
                       GsonUtil.gson.toJson(config)
                    )
                    spUtils.putString(AdGlobalData.getEtagKey(adUnitId),etag)
                    OpLogUtil.d("OPAdLog", "配置更新成功: $adUnitId（etag 已变更）")
                    // withContext suspends this coroutine until the callback returns on the main
                    // thread.
                    withContext(Dispatchers.Main) { callback(config) }
                } else if (config == null) {
                    // 无数据，使用缓存数据并更新时间戳
                    if (fallbackConfig != null) {
                        configCache[adUnitId] = fallbackConfig
                        // Refreshing the timestamp makes the reused config count as fresh for a
                        // whole new cache window, so later calls skip the network until it
                        // expires.
                        cacheTimeMap[adUnitId] = System.currentTimeMillis()
                        // 保存到 SharedPreferences
                        spUtils.putString(
                            AdGlobalData.getAdConfigKey(adUnitId),
                           GsonUtil.gson.toJson(fallbackConfig)
                        )
                        // 如果有 etag，也更新
                        if (etag != null && etag.isNotEmpty()) {
                            etagCache[adUnitId] = etag
                            spUtils.putString(AdGlobalData.getEtagKey(adUnitId),etag)
                        }
                        OpLogUtil.d("OPAdLog", "网络请求返回 200 但无数据: $adUnitId，使用缓存数据并更新时间戳")
                        withContext(Dispatchers.Main) { callback(fallbackConfig) }
                    } else {
                        OpLogUtil.w("OPAdLog", "网络请求无数据且无缓存数据可用: $adUnitId")
                        withContext(Dispatchers.Main) { callback(null) }
                    }
                } else {
                    // 网络请求成功
                    configCache[adUnitId] = config
                    cacheTimeMap[adUnitId] = System.currentTimeMillis()
                    
                    // 更新 etag（如果有的话）
                    if (etag != null && etag.isNotEmpty()) {
                        etagCache[adUnitId] = etag
                        spUtils.putString(AdGlobalData.getEtagKey(adUnitId),etag)
                    }
                    OpLogUtil.d("OPAdLog", "配置已加载: $adUnitId（etag 未变更）")
                    // In this branch the callback runs before the SharedPreferences write, so the
                    // stored copy is updated only after the callback returns.
                    withContext(Dispatchers.Main) { callback(config) }

                    // 保存到 SharedPreferences
                    spUtils.putString(
                        AdGlobalData.getAdConfigKey(adUnitId),
                        GsonUtil.gson.toJson(config)
                    )
                }
            } catch (e: Exception) {
                // Unlike the empty-response path, an exception leaves the timestamp alone, so the
                // next call tries the network again. The error is reported only when no cached
                // config exists.
                OpLogUtil.e("OPAdLog", "获取配置时发生异常: $adUnitId", e)
                // 如果发生异常且有缓存数据，使用缓存数据
                if (fallbackConfig != null) {
                    OpLogUtil.d("OPAdLog", "因异常使用缓存数据: $adUnitId")
                    withContext(Dispatchers.Main) { callback(fallbackConfig) }
                } else {
                    // 上报广告配置更新失败事件
                    AdEventReporter.reportConfigUpdateError( "0",e.message ?: "获取配置时发生异常")
                    // 无可用配置，回调空值
                    withContext(Dispatchers.Main) { callback(null) }
                }
            }
        }
    }

    /**
     * 批量获取广告配置
     *
     * @param adUnitIds 需要获取配置的广告单元 ID 列表
     * @param callback 结果回调，返回 Map<String, AdConfig>，key 为 ad_unit_id
     */
    fun getConfigsAndUpdate(adUnitIds: List<String>, originalConfig: AdConfig, callback: (Map<String, AdConfig>) -> Unit) {
        // Requests run one after another in a single coroutine and bypass all caches and ETags.
        // Each unit whose response has data maps to the same originalConfig object. Units that
        // fail or return no data are left out, and an empty list yields an empty map.
        scope.launch {
            val configMap = mutableMapOf<String, AdConfig>()
            for (adUnitId in adUnitIds) {
                try {
                    val request = buildRequest(adUnitId, inferAdType(adUnitId, originalConfig))
                    val result = configService.getAdUnitConfig(request)
                    if (result.adData != null) {
                        configMap[adUnitId] = originalConfig
                    }
                } catch (e: Exception) {
                    OpLogUtil.e("OPAdLog", "获取配置时发生异常: $adUnitId", e)
                }
            }
            withContext(Dispatchers.Main) { callback(configMap) }
        }
    }

    /**
     * 构建请求
     */
    internal fun buildRequest(adUnitId: String, adType: String): AdUnitConfigRequestBuilder {
        // If the package name cannot be read, the bundle field falls back to an empty string
        // instead of aborting the request.
        val packageName = try {
            application.packageName
        } catch (e: Exception) {
            OpLogUtil.e("OPAdLog", "获取包名失败", e)
            ""
        }
        
        val versionCode = DeviceUtils.getVersionCode(application)
        val diffDay = DeviceUtils.getInstallDays(application)
        val diffHour =  DeviceUtils.getInstallHours(application)
        val afid = DeviceUtils.getOaidGloabal() ?: ""
        // Test mode takes the channel from the ad globals; otherwise the base SDK channel is sent.
        val newChannel = if (AdGlobalData.isTest) {
            AdGlobalData.channelName
        } else {
            BaseGlobalParam.channelName
        }
        val campaignName = BaseGlobalParam.campaign
        val installSource = BaseGlobalParam.installSource

        // A new request ID is made on each build, so a repeated call is sent with a different ID.
        val reqId = generateReqId()
        val screenInch = DeviceUtils.getScreenInches(application)
        val activeTime = DeviceUtils.getActivateTime(application)
        val appId = AdConfigParam.appId ?: ""
        val projectId = AdConfigParam.projectId ?: ""
        val androidIdForAd = DeviceUtils.uuid
        val requestTimes = 1
        return AdUnitConfigRequestBuilder(
            "YOUR_APP_KEY",
            reqId = reqId,
            etag = "",
            adRequestData = AdRequest(
                adType = adType,
                adUnitId = adUnitId,
                appId = appId,
                appVersion = versionCode,
                bundle = packageName,
                campaign = campaignName,
                channel = newChannel,
                deviceId = afid,
                installDays = diffDay,
                osType = "android",
                targetAppId = projectId,
                activateTime = activeTime,
                screenInch = screenInch.toString(),
                installHours = diffHour,
                userId = androidIdForAd,
                installSource = installSource
            )
        )
    }

    /**
     * 推断广告类型
     */
    internal fun inferAdType(adUnitId: String, config: AdConfig): String {
        // Checks run in the order rewarded, interstitial, banner, so an ID set for more than one
        // slot resolves to the first match. An unknown ID defaults to interstitial.
        if (adUnitId == config.rewardedAdUnitId) {
            return "rewarded"
        }
        if (adUnitId == config.interstitialAdUnitId) {
            return "interstitial"
        }
        if (adUnitId == config.bannerAdUnitId) {
            return "banner"
        }
        return "interstitial"
    }

    private fun getChannel(): String {
        return "GooglePlay"
    }

    /**
     * 生成请求 ID
     */
    private fun generateReqId(): String {
        // The 32 hex digits left after removing dashes are cut to 16 and prefixed with Ad, giving
        // an 18-character ID.
        val uuid = UUID.randomUUID().toString().replace("-", "")
        return "Ad" + uuid.take(16)
    }

    /**
     * 清除本地缓存（强制下次请求时从网络获取）
     */
    fun clearCache() {
        // Only the memory configs are dropped; timestamps, ETags and the SharedPreferences copies
        // remain. So a getConfigAndUpdate call within the cache window reloads the stored copy
        // instead of requesting the network.
        configCache.clear()
        OpLogUtil.d("OPAdLog", "配置缓存已清除")
    }

    /**
     * 清除指定广告单元的缓存
     */
    fun clearCache(adUnitId: String) {
        // Same scope as clearCache(): the unit's timestamp and ETag remain, so a recent stored
        // copy is served from SharedPreferences.
        configCache.remove(adUnitId)
        OpLogUtil.d("OPAdLog", "配置缓存已清除: $adUnitId")
    }

    /**
     * 获取缓存的配置数据（如果存在）
     */
    fun getCachedAdData(adUnitId: String): OPAdData? {
        // Returns the memory entry without checking its age, so it may be expired; returns null
        // when nothing is in memory.
        return configCache[adUnitId]
    }
}
