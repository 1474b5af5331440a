/*
 * Holds one AbModelProcessor and decides, on each initialize, whether the AB experiment
 * configuration must be processed again. initialize takes the highest of the stored assets
 * version, the bundled assets version and the stored HTTP version. It skips work when that version
 * was already processed to completion. Otherwise it loads the config from the HTTP cache or the
 * bundled assets, passes it to the callback, saves the version numbers in OpSPUtils and then feeds
 * the processor. The other functions delegate to that processor, returning empty results or
 * logging an error before initialize has created it.
 */
package com.game.sdk.abmodule.manager

import android.app.Application
import app.abtest.AbResultData
import app.abtest.ExperimentConfig
import app.analytics.bisdk.AbConfigReader
import com.game.opsdk.utils.OpSPUtils
import com.game.opsdk.utils.log.OpLogUtil
import com.game.sdk.abmodule.processor.AbModelProcessor

/**
 * AB 分组管理器
 * 用于在模块初始化时合成 OPAbData 并处理参数配置
 */
object AbGroupManager {
    private const val TAG = "AbGroupManager"
    /**
     * lateinit: setTestDyeing uses it unguarded and throws before initialize has run, while
     * getKeys, getParams, getProcessor and the deprecated setters check first.
     */
    private lateinit var processor: AbModelProcessor
    private var configManager: AbConfigManager? = null
    private var application: Application? = null
    private var configReader: AbConfigReader? = null
    
    /**
     * 初始化 AbParameterProcessor
     * 在模块初始化时调用
     * 
     * @param application Application 实例
     * @param abConfigManager AB 配置管理器
     * @param abConfigReader AB 配置读取器
     * @param callback 回调函数
     */
    fun initialize(application: Application, abConfigManager: AbConfigManager?, abConfigReader: AbConfigReader, callback: (ExperimentConfig) -> Unit) {
        // Version numbers are saved only after the callback returns, so an exception from the
        // callback or the loading leaves them unchanged and the next initialize processes again.
        try {
            this.application = application
            this.configManager = abConfigManager
            this.configReader = abConfigReader
            
            OpLogUtil.d(TAG, "开始初始化 AbGroupManager")

            val sharedPreferences = OpSPUtils.getInstance()

            // 自身持有的分组版本号
            val localCacheVersion = sharedPreferences.getInt("opsdk_ab_assets_cache_version", -1)
            OpLogUtil.d(TAG, "本地缓存的assets的Version:$localCacheVersion")

            // assets(打包资源)中的配置文件的版本号
            val assetsVersion = abConfigManager?.readVersion(abConfigReader) ?: -1
            OpLogUtil.d(TAG, "assets(打包资源)的Version:$assetsVersion")

            // 上面两个版本号比较，取较大的版本号 version
            var version = localCacheVersion
            // Example: cached 3 and bundled 5 give 5; a null abConfigManager makes the bundled
            // version -1, so the cached value stands.
            if (version < assetsVersion) {
                version = assetsVersion
            }
            OpLogUtil.d(TAG, "最后得到缓存的Version:$version")

            // 上一次处理的的配置版本号(用户) lastVersion
            val lastVersion = sharedPreferences.getInt("opsdk_ab_last_version", -1)

            // ab配置接口返回的版本号
            val abHttpVersion = sharedPreferences.getInt("opsdk_ab_http_version", -1)
            // Only a strictly newer HTTP version wins: with version 5, an HTTP version of 7 sets
            // version to 7 and selects the HTTP cache, while 5 keeps the assets path.
            val useHttp = if (abHttpVersion > version) {
                OpLogUtil.d(TAG, "网络Version:$abHttpVersion > 配置Version:$version")
                version = abHttpVersion
                true
            } else {
                OpLogUtil.d(TAG, "配置Version:$version > 网络Version:$abHttpVersion")
                false
            }

            // A lastVersion of -1 means nothing was processed yet, so processing runs even when
            // version is also -1.
            val versionIsChange = lastVersion == -1 || lastVersion != version
            OpLogUtil.d(TAG, "比较得到的 version: $version, 上次 version: $lastVersion , 是否变化: $versionIsChange")

            // A new processor replaces any earlier one on every call, before the early return, so
            // getProcessor and the other functions have one even when processing is skipped.
            processor = AbModelProcessor(application)
            // An unchanged version alone does not skip the work: the processor must also report
            // that the previous run finished, so an interrupted run is repeated.
            if (!versionIsChange) {
                val processingCompleted = processor.isProcessingCompleted()
                OpLogUtil.d(TAG, "Version 不变，上次处理完成状态: $processingCompleted")

                if (processingCompleted) {
                    OpLogUtil.d(TAG, "Version 不变且上次已处理完成，直接返回")
                    return
                }
            }

            // 重置处理完成标记
            processor.resetProcessingCompleted()

            // 加载配置数据
            val groupData = if (useHttp) {
                abConfigManager?.loadCachedConfig()
            } else {
                // The assets branch reads with assetsVersion, not the merged version, so with
                // cached 6 and bundled 5 the bundled file is still what gets read.
                abConfigManager?.readConfig(abConfigReader, assetsVersion)
            }
            // A null abConfigManager also lands here; the processing-completed flag stays reset,
            // so the next initialize tries again.
            if (groupData == null){
                OpLogUtil.d(TAG,"获取配置数据失败, 使用缓存数据")

                processor.restoreParameterCache()
                return;
            }

            OpLogUtil.d(TAG, "组装 OPAbData 成功: version=${groupData.version}, layer数量=${groupData.layers.size}, param数量=${groupData.params.size}, experiment数量=${groupData.experiments.size}")

            val callbackData: ExperimentConfig = groupData
            OpLogUtil.d(TAG, "开始处理参数配置")

            // 执行回调
            callback(callbackData)
            OpSPUtils.getInstance().putInt("opsdk_ab_last_version", callbackData.version)

            // Only the source actually used gets its stored version updated; the other source
            // keeps its number for the next comparison.
            if (useHttp) {
                OpLogUtil.d(TAG, "使用 http 获取配置数据")
                OpSPUtils.getInstance().putInt("opsdk_ab_http_version", callbackData.version)
            } else {
                OpLogUtil.d(TAG, "使用 assets 获取配置数据")
                OpSPUtils.getInstance().putInt("opsdk_ab_assets_cache_version", callbackData.version)
            }

            OpLogUtil.d(TAG, "AbGroupManager 初始化成功")
            processor.setAbData(callbackData)

            processor.processParameters()

        } catch (e: Exception) {
            OpLogUtil.e(TAG, "AbGroupManager 初始化失败", e)
        }
    }

    fun getKeys(): Set<String> {
        if (!::processor.isInitialized) return emptySet()
        return processor.getDyeingTags()
    }

    /**
     * 获取处理器实例
     * 用于获取参数数据
     *
     * @return AbParameterProcessor 实例，未初始化时为 null
     */
    fun getProcessor(): AbModelProcessor? {
        return if (::processor.isInitialized) processor else null
    }
    
    /**
     * 设置 AB Group ID
     * 用于测试或调试
     *
     * @param abGroupId AB Group ID
     */
    @Deprecated("仅供测试用")
    fun setAbGroupId(abGroupId: Int) {
        // The abGroupId argument is only logged; the refresh takes no argument, and the cached
        // parameters are then cleared.
        if (!::processor.isInitialized) {
            OpLogUtil.e(TAG, "AbParameterProcessor 未初始化，无法设置 AB Group ID")
            return
        }
        
        try {
            OpLogUtil.d(TAG, "开始设置 AB Group ID: $abGroupId")
            
            // 刷新策略管理器的 AB Group ID
            processor.getManager().refreshAbGroupId()
            OpLogUtil.d(TAG, "已刷新流量分配计算器的 AB Group ID")
            
            // 清除缓存的参数，以便重新计算
            processor.clearParameters()
            OpLogUtil.d(TAG, "已重新计算所有参数")
            
            OpLogUtil.d(TAG, "设置 AB Group ID 完成: $abGroupId")
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "设置 AB Group ID 失败", e)
        }
    }
    
    /**
     * 设置参数值
     * 用于测试或调试，手动设置某个参数的值
     *
     * @param key 参数键名
     * @param defaultValue 要设置的值
     */
    @Deprecated("仅供测试用")
    fun setParamValue(key: String, defaultValue: Any) {
        // The empty-key check comes before the initialization check, so an empty key is reported
        // even when no processor exists.
        if (key.isEmpty()) {
            OpLogUtil.e(TAG, "参数 key 不能为空")
            return
        }
        
        if (!::processor.isInitialized) {
            OpLogUtil.e(TAG, "AbParameterProcessor 未初始化，无法设置参数值")
            return
        }
        
        try {
            OpLogUtil.d(TAG, "开始设置参数值: key=$key, value=$defaultValue")
            processor.setParameterValue(key, defaultValue)
            OpLogUtil.d(TAG, "设置参数值完成: key=$key, value=$defaultValue")
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "设置参数值失败", e)
        }
    }

    /**
     * 设置 AB 实验值 setTestDyeing key(染色标签)
     *
     * @param key 参数键名
     */
    fun setTestDyeing(key: String) {
        // Before initialize, the uninitialized-property exception is caught here and only logged,
        // so callers see no error.
        try {
            OpLogUtil.d(TAG, "开始染色，参数值: key=$key")
            processor.dyeParameter(key)

            OpLogUtil.d(TAG, "设置染色完成，参数值完成: key=$key")
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "设置参数值失败", e)
        }
    }
    
    /**
     * 获取所有处理后的参数
     * 用于获取所有参数配置数据
     *
     * @return 参数配置数据 Map
     */
    fun getParams(): Map<String, AbResultData> {
        if (!::processor.isInitialized) return emptyMap()
        return processor.getParameters()
    }
}
