/*
 * Resolves A/B test parameter values from an ExperimentConfig and caches them by parameter key. It
 * also tracks which result tags have been dyed. On construction it restores the cached results and
 * dyed tags from OpSPUtils, where they are stored as JSON and compressed when possible. setAbData
 * must run before processParameters, which sends each Param through the blank-flow, experiment,
 * positive-flow and fallback branches using AbFlowAllocator and AbTestProcessor. Tag changes are
 * mirrored into AbTagStore and the dyeing set, then published to BaseGlobalParam. Parameters still
 * held by DelayQueueHolder are retried when data callbacks arrive, and a persisted flag records
 * when that queue is empty.
 */
package com.game.sdk.abmodule.processor

import android.app.Application
import app.abtest.AbResultData
import app.abtest.Experiment
import app.abtest.ExperimentConfig
import app.abtest.Param
import app.tracking.AbCompressor
import abtest.AbModelValidator
import com.game.opsdk.core.api.MibeFenInitializerRegistry
import com.game.opsdk.core.param.BaseGlobalParam
import com.game.opsdk.utils.GsonUtil
import com.game.opsdk.utils.OpSPUtils
import com.game.opsdk.utils.log.OpLogUtil
import com.game.sdk.abmodule.manager.AbFlowAllocator

/**
 * AB测试参数处理器
 * 
 * 负责处理参数分组和版本管理的核心类，包含：
 * - 流量计算
 * - 实验查找
 * - 参数处理
 * - 版本管理
 * - Tag管理
 * - 染色集合管理
 * - 延迟处理队列管理
 */
class AbModelProcessor(private val application: Application) {
    
    /** AB测试数据 */
    private lateinit var abData: ExperimentConfig
    
    /** 流量分配管理器 */
    private val manager = AbFlowAllocator()
    
    /** 缓存管理器 */
    private val cache = AbModelValidator(application)
    
    /** 处理器子模块 */
    private val resolver = AbTestProcessor(manager, cache)
    
    /** Tag管理器 */
    private val tagManager = AbTagStore.getInstance()
    
    /** 参数结果字典，key 是 keyValue，value 是 AbResultData */
    private val parameters = mutableMapOf<String, AbResultData>()
    
    /** OpSPUtils 实例 */
    private val spUtils = OpSPUtils.getInstance()

    
    /** 染色集合（只记录染色的 tag，tag 不为空才记录），使用 LinkedHashSet 保持顺序 */
    private val dyeingTags = LinkedHashSet<String>()


    /**
     * The parameter cache is restored before the dyeing tags because restoring it calls
     * initMibeFen, which reads from parameters. The abData field is not set yet at this point, so
     * neither restore step may touch it.
     */
    init {
        // 从 SP 缓存中恢复参数结果数据
        restoreParameterCache()
        // 从 SP 缓存中恢复染色 tag 集合
        restoreDyeingTags()
    }
    
    /**
     * 从 SP 缓存中恢复染色 tag 集合
     */
    private fun restoreDyeingTags() {
        // Any failure, including malformed JSON, is logged and leaves dyeingTags as it was; the
        // exception never escapes the init block.
        try {
            val cachedData = spUtils.getString(DYEING_TAGS_KEY)
            
            // saveDyeingTags writes an empty string for an empty set, so that case also ends up
            // here.
            if (cachedData.isNullOrEmpty()) {
                OpLogUtil.d(LOG_TAG, "没有缓存的染色 tag 数据")
                return
            }
            
            val decompressedData = if (AbCompressor.isCompressed(cachedData)) {
                OpLogUtil.d(LOG_TAG, "检测到压缩的染色 tag 数据，开始解压")
                // If decompression yields null, the raw stored string is parsed as JSON instead.
                AbCompressor.decompress(cachedData) ?: cachedData
            } else {
                OpLogUtil.d(LOG_TAG, "检测到未压缩的染色 tag 数据，直接使用")
                cachedData
            }
            
            if (decompressedData.isEmpty()) {
                OpLogUtil.w(LOG_TAG, "解压后的染色 tag 数据为空")
                return
            }
            
            // A JSON null parses to a null array, which becomes an empty list and so clears the
            // set.
            val cachedTags = GsonUtil.gson.fromJson(decompressedData, Array<String>::class.java)
            val tagList = cachedTags?.toList() ?: emptyList()
            
            dyeingTags.clear()
            dyeingTags.addAll(tagList)
            OpLogUtil.d(LOG_TAG, "从 SP 恢复染色 tag 集合: 数量=${dyeingTags.size}, tags=$dyeingTags")
            
            // Publishes the restored tags at once, so BaseGlobalParam.abTestGroup is correct
            // before any processing pass runs.
            updateAbTestGroup()
        } catch (e: Exception) {
            OpLogUtil.e(LOG_TAG, "从 SP 加载染色 tag 集合失败", e)
        }
    }
    
    /**
     * 保存染色 tag 集合到 SP 缓存
     */
    private fun saveDyeingTags() {
        try {
            // An empty set is stored as an empty string instead of removing the key;
            // restoreDyeingTags treats both the same way.
            if (dyeingTags.isEmpty()) {
                OpLogUtil.d(LOG_TAG, "染色 tag 集合为空，清空缓存")
                spUtils.putString(DYEING_TAGS_KEY, "")
            } else {
                val jsonData = GsonUtil.gson.toJson(dyeingTags.toList())
                OpLogUtil.d(LOG_TAG, "保存染色 tag 集合: 数量=${dyeingTags.size}, tags=$dyeingTags，"+" 数据："+jsonData)
                // When compression returns null, the plain JSON is stored; on read,
                // AbCompressor.isCompressed selects the matching path.
                val compressedData = AbCompressor.compress(jsonData)
                if (compressedData != null) {
                    spUtils.putString(DYEING_TAGS_KEY, compressedData)
                    OpLogUtil.d(LOG_TAG, "染色 tag 集合已压缩并存储到缓存: 数量=${dyeingTags.size}")
                } else {
                    OpLogUtil.w(LOG_TAG, "染色 tag 集合压缩失败，存储原始数据")
                    spUtils.putString(DYEING_TAGS_KEY, jsonData)
                }
            }
            // Runs on every successful save, so the persisted set and BaseGlobalParam.abTestGroup
            // change together.
            updateAbTestGroup()
        } catch (e: Exception) {
            OpLogUtil.e(LOG_TAG, "保存染色 tag 集合到缓存失败", e)
        }
    }
    
    /**
     * 更新 BaseGlobalParam 的 abTestGroup
     */
    private fun updateAbTestGroup() {
        // The tags are joined in insertion order, for example {"a","b"} becomes "a|b"; an empty
        // set gives an empty string.
        val group = dyeingTags.joinToString("|")
        OpLogUtil.d(LOG_TAG, "当前染色 tag 集合: $group")
        BaseGlobalParam.abTestGroup = group
    }
    
    /**
     * 设置实验配置数据
     * @param abData 实验配置数据
     */
    fun setAbData(abData: ExperimentConfig) {
        // Assigning this field is what allows processParameters and reprocessDelayedQueue to run;
        // before that, reading abData throws.
        this.abData = abData
        // The flow percentages must be set before resolveParameter asks the manager isBlankFlow or
        // isPositiveFlow.
        manager.setFlowPercents(abData.readBlankFlow(), abData.readPositiveFlow())
        resolver.setAbData(abData)
    }
    
    /**
     * 清空参数 Map
     */
    fun clearParameters() {
        parameters.clear()
        OpLogUtil.d(LOG_TAG, "已清空参数 Map")
    }

    /**
     * 获取参数 Map
     * @return 参数 Map
     */
    fun getParameters(): Map<String, AbResultData> {
        // Returns a snapshot copy, so callers cannot change the internal map.
        return parameters.toMap()
    }
    
    /**
     * 获取染色 tag 集合
     * @return 染色 tag 集合
     */
    fun getDyeingTags(): Set<String> {
        // Returns a copy that keeps the insertion order.
        return dyeingTags.toSet()
    }
    
    /**
     * 获取流量分配管理器
     * @return 流量分配管理器
     */
    fun getManager(): AbFlowAllocator {
        // Returns the shared allocator itself, not a copy, so callers change the same flow state
        // this class reads.
        return manager
    }
    
    /**
     * 检查参数处理是否已完成
     * @return 如果处理完成返回 true，否则返回 false
     */
    fun isProcessingCompleted(): Boolean {
        // The flag is persisted in SP, so it survives restarts; it defaults to false when it has
        // never been written.
        return spUtils.getBoolean(PARAMETER_PROCESSING_COMPLETED_KEY, false)
    }
    
    /**
     * 标记参数处理完成
     */
    private fun markProcessingCompleted() {
        spUtils.putBoolean(PARAMETER_PROCESSING_COMPLETED_KEY, true)
        OpLogUtil.d(LOG_TAG, "参数处理完成状态已标记为完成")
    }
    
    /**
     * 第三方数据已返回时调用
     * 如果有延迟处理队列，需要处理
     */
    fun onThirdPartyDataReturned() {
        OpLogUtil.d(LOG_TAG, "第三方数据已返回，处理延迟处理队列")
        // Unlike reprocessDelayedQueue, this path does not check that abData is set; it saves
        // results even when the queue was empty.
        processDelayedQueue()
        // 保存处理结果到 SP 缓存
        saveParameterResults()
    }
    
    /**
     * 用户标签数据已返回时调用
     * 如果有延迟处理队列，需要处理
     */
    fun onUserTagDataReturned() {
        OpLogUtil.d(LOG_TAG, "用户标签数据已返回，处理延迟处理队列")
        processDelayedQueue()
        // 保存处理结果到 SP 缓存
        saveParameterResults()
    }
    
    /**
     * 重新处理延迟处理队列（当数据到达时调用，用于归因）
     */
    fun reprocessDelayedQueue() {
        OpLogUtil.d(LOG_TAG, "重新处理延迟队列（归因数据已到达）")
        
        // Queued entries with an experiment go back through resolveParameter, which can read
        // abData.
        if (!::abData.isInitialized) {
            OpLogUtil.w(LOG_TAG, "abData 未初始化，无法重新处理延迟队列")
            return
        }
        
        // An empty queue only marks completion and skips the save, because nothing could have
        // changed.
        val queueSize = DelayQueueHolder.getInstance().size()
        if (queueSize <= 0) {
            OpLogUtil.d(LOG_TAG, "延迟队列: 队列大小=$queueSize, 没有需要处理的参数")
            markProcessingCompleted()
            return
        }
        
        processDelayedQueue()
        saveParameterResults()
    }
    
    /**
     * 重置参数处理完成状态（用于重新处理延迟处理队列）
     */
    fun resetProcessingCompleted() {
        spUtils.putBoolean(PARAMETER_PROCESSING_COMPLETED_KEY, false)
        OpLogUtil.d(LOG_TAG, "参数处理完成状态已重置")
    }
    
    /**
     * 从 SP 缓存中恢复参数结果数据
     */
    fun restoreParameterCache() {
        try {
            // Entries are merged into parameters by key; the map is not cleared first, so keys
            // missing from the cache keep their current values.
            val cachedData = spUtils.getString(PARAMETER_RESULT_CACHE_KEY)
            
            if (cachedData.isNullOrEmpty()) {
                OpLogUtil.d(LOG_TAG, "没有缓存的参数结果数据")
                return
            }
            
            // 检测是否为压缩数据
            val decompressedData = if (AbCompressor.isCompressed(cachedData)) {
                OpLogUtil.d(LOG_TAG, "检测到压缩数据，开始解压")
                AbCompressor.decompress(cachedData) ?: cachedData
            } else {
                OpLogUtil.d(LOG_TAG, "检测到未压缩数据，直接使用")
                cachedData
            }
            
            if (decompressedData.isEmpty()) {
                OpLogUtil.w(LOG_TAG, "解压后的数据为空")
                return
            }
            
            // The stored array may include entries with a null value written by
            // saveParameterResults; the filter below drops those.
            val cachedArray = GsonUtil.gson.fromJson(decompressedData, Array<AbResultData>::class.java)
            val cachedResults = cachedArray?.toList() ?: emptyList()
            
            if (cachedResults.isEmpty()) {
                OpLogUtil.d(LOG_TAG, "缓存的参数结果数据为空")
                return
            }
            
            // An entry is restored only if its key is non-empty and its value is non-null, and its
            // non-empty tag is registered in AbTagStore.
            cachedResults.forEach { abResultData ->
                if (abResultData.keyValue.isNotEmpty() && abResultData.valueValue != null) {
                    parameters[abResultData.keyValue] = abResultData
                    OpLogUtil.d(LOG_TAG, "从缓存加载参数: key=${abResultData.keyValue}, value=$abResultData")
                    
                    // 恢复 tag 到 TagManager
                    val tagValue = abResultData.tagValue
                    if (!tagValue.isNullOrEmpty()) {
                        tagManager.addTag(tagValue)
                    }
                }
            }
            
            // 更新 abtestAllTag
            BaseGlobalParam.abtestAllTag = tagManager.joinTags()
            
            // 如果恢复了 MibeFen 相关参数，尝试初始化 SDK
            initMibeFen()
            
            OpLogUtil.d(LOG_TAG, "解析缓存参数完成: 数量=${parameters.size}")
        } catch (e: Exception) {
            OpLogUtil.e(LOG_TAG, "解析缓存参数失败", e)
        }
    }
    
    /**
     * 处理参数
     * @return 处理后的参数结果 Map
     */
    fun processParameters(): Map<String, AbResultData> {
        // abData must already be set through setAbData; otherwise this first read throws.
        OpLogUtil.d(LOG_TAG, "开始处理参数: 参数数量=${abData.readParams().size}, ")
        
        var dyeingTagsChanged = false
        
        // Each Param is resolved against its previously stored result, so version checks can keep
        // the cached value.
        abData.readParams().forEach { param ->
            val oldValue = parameters[param.keyValue]
            val newValue = resolveParameter(param, oldValue)
            if (storeParameter(param.keyValue, oldValue, newValue)) {
                dyeingTagsChanged = true
            }
        }
        
        // 循环结束后，检查并更新染色 tag 集合
        OpLogUtil.d(LOG_TAG, "参数处理完成: 结果数量=${parameters.size}")
        // The dyeing set is saved at most once per pass, however many parameters dropped their
        // tags; abtestAllTag is refreshed every time.
        syncDyeingTags(dyeingTagsChanged)
        
        // 特异参数处理：检查 MibeFen 相关参数
        initMibeFen()
        
        // 处理延迟的处理队列
        processDelayedQueue()
        
        // 保存处理结果到 SP 缓存
        saveParameterResults()
        
        OpLogUtil.d(LOG_TAG, "参数处理结果: $parameters")
        return parameters.toMap()
    }

    /**
     * 初始化 MibeFen SDK（如果配置完整）
     */
    fun initMibeFen() {
        // A non-String value is converted with toString, and a missing key or null value becomes
        // an empty string.
        val apikey = getParameterValue("mibefen_apikey")?.let {
            when (it) { is String -> it; else -> it.toString() }
        } ?: ""
        BaseGlobalParam.mibefenKey = apikey
        OpLogUtil.d("mibefen_apikey: ${if (apikey.isEmpty()) "" else "***"}")

        val voiceSwitch = getParameterValue("mibefen_voice_switch")?.let {
            when (it) { is String -> it; else -> it.toString() }
        } ?: ""
        BaseGlobalParam.mibefenVoiceSwitch = voiceSwitch

        // Both globals above are written even when empty, so an earlier value is overwritten. The
        // SDK is started only with a non-empty key, and any exception from the registry is logged,
        // not rethrown.
        if (apikey.isNotEmpty()) {
            // 通过注册表触发初始化
            try {
                MibeFenInitializerRegistry.initialize(application, apikey, voiceSwitch)
                OpLogUtil.d(LOG_TAG, "已通过注册表触发 MibeFen 初始化，API Key: ***")
            } catch (e: Exception) {
                OpLogUtil.e(LOG_TAG, "触发 MibeFen 初始化失败", e)
            }
        } else {
            OpLogUtil.d(LOG_TAG, "MibeFen Key 为空，跳过初始化")
        }

    }

    /**
     * 解析参数值
     * 根据返回状态和版本判断情况处理不同逻辑：
     * 1. 若属于空白流量，直接返回参数的默认值
     * 2. 若实验不存在，直接去参数的策略里面找，满足条件的value
     * 3. 若实验属于正向流量，使用对照组值，并且不记录Tag
     * 
     * @param param 参数
     * @param oldValue 旧的参数值
     * @return 参数处理结果
     */
    private fun resolveParameter(param: Param, oldValue: AbResultData?): AbResultData {
        // The branches are checked in a fixed order: blank flow, missing experiment, unchanged
        // experiment version, positive flow, then resolver grouping.
        OpLogUtil.w(LOG_TAG, "=================处理参数: paramId=${param.idValue}, paramKey=${param.keyValue}========================")
        
        // 1. 判断是否属于空白流量
        if (manager.isBlankFlow()) {
            // 空白流量：直接返回默认值（但需要检查版本号）
            OpLogUtil.d(LOG_TAG, "属于空白流量，直接返回参数的默认值: paramId=${param.idValue}, defaultValue=${param.defaultString}")
            
            // 检查版本号，如果版本号变化则需要更新
            if (oldValue != null && isVersionUpdated(param.versionNumber, oldValue.paramVersionValue)) {
                // When the version check holds for the stored paramVersion, the cached result is
                // reused, tag included.
                return oldValue
            }
            
            // The blank-flow result always has an empty tag, so storeParameter drops any earlier
            // tag from AbTagStore and the dyeing set.
            return AbResultData(
                key = param.keyValue,
                value = param.defaultString,
                tag = "",
                paramVersion = param.versionNumber
            )
        }
        
        OpLogUtil.d(LOG_TAG, "开始查找实验是否存在")
        
        // 2. 查找对应的实验逻辑
        val experiment = findExperiment(param)
        // Without an experiment matching the key, the value comes from the param's own strategy
        // through the resolver.
        if (experiment == null) {
            OpLogUtil.d(LOG_TAG, "不存在对应实验，直接去参数的策略里面找，满足条件的value")
            return resolveFallbackValue(param, oldValue)
        }
        
        // 检查实验版本号是否变化
        if (oldValue != null && isVersionUpdated(experiment.readVersion(), oldValue.versionValue)) {
            // Here the experiment version is compared with the stored experiment version, not the
            // param version.
            return oldValue
        }
        
        // 3. 处理属于正向流量的情况
        if (manager.isPositiveFlow()) {
            OpLogUtil.d(LOG_TAG, "属于正向流量，使用对照组值，不记录 Tag: paramId=${param.idValue}")
            return resolveExperimentValue(param, experiment, oldValue)
        }
        
        // 4. 处理实验存在的情况
        OpLogUtil.d(LOG_TAG, "-----------> 实验存在，开始处理分组-------------------")
        // Returns the grouped result, plus whether the experiment has conditions that were not
        // satisfied.
        val (result, containsCondition) = resolver.resolveParam(param, experiment)
        
        // Any non-null value counts as a hit, whatever tag it carries.
        if (result.valueValue != null) {
            // 4.2 有实验数据，参数处理成功
            OpLogUtil.d(LOG_TAG, "有实验数据，参数处理成功: paramKey=${param.keyValue}, value=${result}.value")
            return result
        }
        
        if (containsCondition) {
            // 4.3 包含条件但没有满足的值，添加到延迟处理队列
            OpLogUtil.d(LOG_TAG, "实验没有满足的value， paramKey=${param.keyValue}，添加到延迟处理队列")
            // This result has a null value and an empty tag. processParameters stores it as is,
            // while handleQueuedParam refuses to store such a result.
            return AbResultData(key = param.keyValue, value = null, tag = "")
        }
        
        // 4.4 不包含条件，从参数中取值
        OpLogUtil.d(LOG_TAG, "实验中没有满足的value， paramKey=${param.keyValue}，开始从参数中取值")
        // There are no conditions and no value, so the param strategy decides, with the same
        // version-reuse rule.
        return resolveFallbackValue(param, oldValue)
    }
    
    /**
     * 检查版本号是否变化（用于内联检查）
     */
    private fun isVersionUpdated(newVersion: Int, oldVersion: Int?): Boolean {
        // Returns false when there is no stored version or it is 0 or -1, which forces a fresh
        // result; otherwise the resolver's isVersionUnchanged decides. For example, an oldVersion
        // of 0 always recomputes.
        return oldVersion != null && oldVersion != 0 && oldVersion != -1 && 
        resolver.isVersionUnchanged(newVersion, oldVersion)
    }
    
    /**
     * 解析回退值（从参数策略中找值）
     */
    private fun resolveFallbackValue(param: Param, oldValue: AbResultData?): AbResultData {
        // 检查版本号
        if (oldValue != null && isVersionUpdated(param.versionNumber, oldValue.paramVersionValue)) {
            // The cached result is kept when the stored paramVersion passes the check.
            return oldValue
        }
        // The fresh result comes from the resolver and ignores the flow state.
        return resolver.processParam(param)
    }
    
    /**
     * 解析实验值
     */
    private fun resolveExperimentValue(param: Param, experiment: Experiment, oldValue: AbResultData?): AbResultData {
        // Only the value of the experiment's active tag is used; the matched tag name is discarded
        // and the result tag stays empty.
        val (value, _) = resolver.findActiveTag(experiment.readTags())
        
        // A null value means no active tag gave a value, so the fallback path decides.
        if (value != null) {
            OpLogUtil.d(LOG_TAG, "参数处理成功: paramKey=${param.keyValue}, value=${value}")
            return AbResultData(
                key = param.keyValue,
                value = value,
                tag = "",
                version = experiment.readVersion()
            )
        } else {
            OpLogUtil.d(LOG_TAG, "没有相关的对照组，使用默认值， paramKey=${param.keyValue}， value=${param.defaultString}")
            return resolveFallbackValue(param, oldValue)
        }
    }
    
    /**
     * 判断是否需要从染色集合中移除 tag
     * @param oldValue 旧的参数值
     * @param newValue 新的参数值
     * @return 如果需要移除返回 true，否则返回 false
     */
    private fun shouldRemoveDyeingTag(oldValue: AbResultData?, newValue: AbResultData): Boolean {
        // The set is changed only when an old tag exists in dyeingTags and the new result has an
        // empty tag. For example, old "t1" and new "" removes "t1" and returns true.
        if (oldValue == null) return false
        
        val oldTag = oldValue.tagValue
        if (oldTag.isNullOrEmpty() || !dyeingTags.contains(oldTag)) {
            return false
        }
        
        val newTag = newValue.tagValue
        // A non-empty new tag leaves the old dyed tag in place, even when the two tags differ.
        if (!newTag.isNullOrEmpty()) {
            return false
        }
        
        // This mutates dyeingTags directly. The caller must save later through syncDyeingTags,
        // because nothing is persisted here.
        val removed = dyeingTags.remove(oldTag)
        if (removed) {
            OpLogUtil.d(LOG_TAG, "参数 ${newValue.keyValue} 之前已染色 (tag=$oldTag)，本次结果 tag 为空，已从染色集合中移除")
        }
        return removed
    }
    
    /**
     * 查找实验
     * @param param 参数
     * @return 找到的实验，如果不存在返回 null
     */
    private fun findExperiment(param: Param): Experiment? {
        // The first experiment whose key equals the param key wins; any later duplicates are
        // ignored.
        return abData.readExperiments().find { it.readKey() == param.keyValue }
    }

    
    /**
     * 处理延迟的处理队列
     */
    private fun processDelayedQueue() {
        // An empty queue marks processing complete at once, without touching the dyeing set or
        // abtestAllTag.
        val queueSize = DelayQueueHolder.getInstance().size()
        
        if (queueSize <= 0) {
            markProcessingCompleted()
            return
        }
        
        OpLogUtil.d(LOG_TAG, "处理延迟处理队列: 队列大小=${queueSize}")
        
        var dyeingTagsChanged = false
        
        // Each queued item is handled by handleQueuedParam, and its Boolean is returned to
        // processQueue. markChanged only raises the local flag used by syncDyeingTags.
        DelayQueueHolder.getInstance().processQueue { param, experiment ->
            val markChanged = {
                dyeingTagsChanged = true
            }
            handleQueuedParam(this, param, experiment, markChanged)
        }
        
        // 队列处理完成后，检查并更新染色 tag 集合
        syncDyeingTags(dyeingTagsChanged)
        
        // 检查队列是否为空，如果为空则标记完成
        if (DelayQueueHolder.getInstance().size() == 0) {
            // Completion is marked only when processQueue leaves nothing behind; items still
            // queued keep the flag as it was.
            markProcessingCompleted()
        }
    }

    /**
     * 将参数的 tag 加入染色集合
     * @param key 参数key
     */
    fun dyeParameter(key:String) {
        // Only keys that are already stored can be dyed; this includes results whose value is
        // null.
        val result = parameters[key]
        if (result == null) {
            OpLogUtil.d(LOG_TAG, "参数${key}不存在,不需要染色")
            return
        }

        val tag = result.tagValue
        if (tag.isNullOrEmpty()) {
            OpLogUtil.d(LOG_TAG, "参数${key}的 tag 为空，不需要染色")
            return
        }

        // LinkedHashSet.add returns false for a duplicate, so dyeing the same tag again neither
        // saves nor republishes.
        if (dyeingTags.add(tag)) {
            OpLogUtil.d(LOG_TAG, "参数${key}的 tag 已添加到染色集合: $tag")
            saveDyeingTags()
        } else {
            OpLogUtil.d(LOG_TAG, "参数${key}的 tag 已存在于染色集合中: $tag")
        }
    }

    /**
     * 根据key获取参数的值
     * @param paramKey 参数key
     */
    fun getParameterValue(paramKey: String): Any? {
        // Gives null both for a missing key and for a stored result whose value is null.
        return parameters[paramKey]?.valueValue
    }

    // 共同的存储 + 移除判定。返回 true 由 caller 决定是否触发 saveDyeingTags。
    private fun storeParameter(key: String, oldValue: AbResultData?, newValue: AbResultData): Boolean {
        // An old tag is removed from AbTagStore only when the new tag is empty; a new non-empty
        // tag does not remove the old one.
        if (oldValue != null) {
            val oldTag = oldValue.tagValue
            if (!oldTag.isNullOrEmpty() && newValue.tagValue.isNullOrEmpty()) {
                tagManager.removeTag(oldTag)
            }
        }
        // The new result always replaces the stored one, including results whose value is null.
        parameters[key] = newValue
        // Returns true only when a dyed tag was removed, so the caller knows a save is needed.
        return shouldRemoveDyeingTag(oldValue, newValue)
    }

    // 共同的同步逻辑：变更时落盘，并刷新 BaseGlobalParam.abtestAllTag。
    private fun syncDyeingTags(dyeingTagsChanged: Boolean) {
        // Saving also refreshes BaseGlobalParam.abTestGroup through updateAbTestGroup.
        if (dyeingTagsChanged) {
            saveDyeingTags()
        }
        // Runs on every call, so abtestAllTag follows AbTagStore even when no dyed tag changed.
        BaseGlobalParam.abtestAllTag = tagManager.joinTags()
    }

    /**
     * The keys below name the three SP entries shared by the restore, save and completion-flag
     * methods.
     */
    private companion object {
        private const val LOG_TAG = "ABModelTest"
        
        // SP 缓存 key（使用 OpSPUtils）
        private const val DYEING_TAGS_KEY = "opsdk_ab_dyeing_tags"
        private const val PARAMETER_RESULT_CACHE_KEY = "opsdk_ab_parameter_result_cache"
        private const val PARAMETER_PROCESSING_COMPLETED_KEY = "opsdk_ab_parameter_processing_completed"

        // 返回 true 表示已得到有效值并存储；染色集合变更时调用 onStored
        private fun handleQueuedParam(
            processor: AbModelProcessor,
            param: Param,
            experiment: Experiment?,
            onStored: () -> Unit
        ): Boolean {
            // Lives in the companion, so the processor is passed in explicitly to reach its
            // private members.
            val oldValue = processor.parameters[param.keyValue]
            // The passed experiment only chooses the branch. Without it, the resolver is used
            // directly, bypassing flow and version checks; with it, resolveParameter looks the
            // experiment up in abData again.
            val newValue = if (experiment == null) {
                OpLogUtil.d(LOG_TAG, "没有对应的实验，使用默认值")
                processor.resolver.processParam(param)
            } else {
                processor.resolveParameter(param, oldValue)
            }
            // A null value is neither stored nor reported, so the earlier result stays in
            // parameters.
            if (newValue.valueValue == null) {
                return false
            }
            // onStored runs only when storing removed a dyed tag, not on every successful store.
            if (processor.storeParameter(param.keyValue, oldValue, newValue)) {
                onStored()
            }
            return true
        }
    }

    /**
     * 手动给 value 赋值
     * @param key 参数key
     * @param value 参数值
     */
    fun setParameterValue(key: String, value: Any) {
        // Only existing keys can be overwritten; unknown keys are ignored without an error.
        val oldResult = parameters[key]
        if (oldResult == null) {
            OpLogUtil.d(LOG_TAG, "修改的参数${key}不存在 ")
            return
        }
        // The new result copies the old tag and experiment version; paramVersion is not passed, so
        // the constructor supplies it.
        parameters[key] = AbResultData(key = key, value = value, tag = oldResult.tagValue, version = oldResult.versionValue)
        OpLogUtil.d(LOG_TAG, "设置参数值: key=$key, value=$value")
        
        // 保存处理结果到 SP 缓存
        saveParameterResults()
    }
    
    /**
     * 保存参数处理结果到 SP 缓存
     */
    private fun saveParameterResults() {
        try {
            // Every entry is saved, including those with a null value; restoreParameterCache skips
            // those when loading.
            val allResults = parameters.values.toList()
            val jsonData = GsonUtil.gson.toJson(allResults)
            // When compression returns null, the plain JSON is stored, and restore detects which
            // form it is reading.
            val compressedData = AbCompressor.compress(jsonData)
            
            if (compressedData != null) {
                spUtils.putString(PARAMETER_RESULT_CACHE_KEY, compressedData)
                OpLogUtil.d(LOG_TAG, "参数处理结果已压缩并存储到缓存: 数量=${allResults.size}")
            } else {
                OpLogUtil.w(LOG_TAG, "压缩失败，存储原始数据")
                spUtils.putString(PARAMETER_RESULT_CACHE_KEY, jsonData)
            }
        } catch (e: Exception) {
            OpLogUtil.e(LOG_TAG, "保存参数处理结果到缓存失败", e)
        }
    }

    /**
     * 清除所有染色 tag
     */
    fun clearDyeingTags() {
        // Unlike saveDyeingTags, this removes the SP key outright; AbTagStore and abtestAllTag are
        // left as they are.
        dyeingTags.clear()
        spUtils.remove(DYEING_TAGS_KEY)
        updateAbTestGroup()
        OpLogUtil.d(LOG_TAG, "已清除所有染色 tag")
    }

    /**
     * 获取指定参数的完整结果数据
     * @param paramKey 参数key
     * @return AbResultData 对象，如果不存在返回 null
     */
    fun getParameter(paramKey: String): AbResultData? {
        return parameters[paramKey]
    }
}
