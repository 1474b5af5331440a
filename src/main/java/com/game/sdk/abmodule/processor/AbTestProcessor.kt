/*
 * Resolves the value of each experiment parameter. It first checks the experiment boundary, then
 * hashes the layer id and the group id into a bucket and picks a position in the layer's bucket
 * list, and matches that bucket's string to one of the experiment's tags. When any lookup step
 * fails, it falls back to the parameter's strategies and then to its default string. Parameters
 * whose boundary or strategy check asks for a delay go onto the shared delay queue. That queue is
 * drained and retried whenever an already-resolved parameter is requested again. Resolved tags are
 * persisted through AbTagStore, and setAbData must run before any experiment value is resolved.
 */
package com.game.sdk.abmodule.processor

import app.abtest.AbResultData
import app.abtest.Experiment
import app.abtest.ExperimentConfig
import app.abtest.Param
import app.abtest.Strategy
import app.abtest.Tag
import abtest.AbModelValidator
import com.game.sdk.abmodule.manager.AbFlowAllocator
import com.game.opsdk.utils.log.OpLogUtil

/**
 * AB测试数据处理器
 * 负责处理AB测试数据的核心业务逻辑
 */
class AbTestProcessor(
    private val trafficCalculator: AbFlowAllocator,
    private val conditionValidator: AbModelValidator
) {

    /**
     * Read by resolveExperimentValue for its layers, so it must be set through setAbData first or
     * that read throws.
     */
    private lateinit var abData: ExperimentConfig
    private val tagStore: AbTagStore = AbTagStore.getInstance()
    private val delayQueue: DelayQueueHolder = DelayQueueHolder.getInstance()
    /**
     * Ids are only ever added, so after one resolution every later request for the same id goes
     * through the delayed-queue path.
     */
    private val processedParamIds = mutableSetOf<String>()

    /**
     * 设置AB数据
     */
    fun setAbData(abData: ExperimentConfig) {
        this.abData = abData
    }


    /**
     * The Boolean is true only when the param was just queued because the experiment boundary
     * asked for a delay; every other path returns false.
     */
    fun resolveParam(
        param: Param,
        experiment: Experiment
    ): Pair<AbResultData, Boolean> {
        // 检查参数是否已处理（避免重复处理）
        if (param.getIdValue() in processedParamIds) {
            OpLogUtil.d(
                "ABModelTest",
                "参数已处理过，处理延迟处理队列: paramId=${param.getIdValue()}"
            )
            // Draining the queue here retries every delayed param, not only this one. This param
            // gets its delayed result, null while it is still queued, or otherwise its default.
            val delayData = lookupDelayedValue(param)
            return Pair(AbResultData(
                key = param.getKeyValue(),
                value = delayData,
                tag = "",
                version = experiment.readVersion(),
                paramVersion = param.getVersionNumber()
            ), false)
        }

        // 验证实验级别的 boundary
        val boundaryResult = conditionValidator.evaluateBoundary(
            experiment.readBoundary(),
            param.getKeyValue()
        )
        if (!boundaryResult.isResultValid()) {
            if (boundaryResult.isDelayNeeded()) {
                // 第三方数据为空，需要延迟处理
                OpLogUtil.d(
                    "ABModelTest",
                    "第三方条件值为空，添加到延迟处理队列: paramId=${param.getIdValue()}, paramKey=${param.getKeyValue()}"
                )
                delayQueue.enqueue(
                    param = param,
                    experiment = experiment,
                    reason = "第三方条件值为空，等待归因数据"
                )
                return Pair(AbResultData(
                    key = param.getKeyValue(),
                    value = null,
                    tag = ""
                ), true)
            } else {
                // 条件不满足，也不需要延迟
                OpLogUtil.d(
                    "ABModelTest",
                    "条件不满足，也不需要延迟: paramId=${param.getIdValue()}, paramKey=${param.getKeyValue()}"
                )
                // An unmet boundary without a delay is not marked as processed, so the next call
                // evaluates the boundary again.
                return Pair(AbResultData(
                    key = param.getKeyValue(),
                    value = null,
                    tag = ""
                ), false)
            }
        }

        // boundary 满足，继续处理
        OpLogUtil.d(
            "ABModelTest",
            "满足实验条件，开始处理参数: paramId=${param.getIdValue()}, paramKey=${param.getKeyValue()}"
        )
        // The id is marked processed even when this resolution fell back to processParam and that
        // fallback queued the param for delay.
        val abTestData = resolveExperimentValue(param, experiment)
        val tagValue = abTestData.getTagValue()
        if (!tagValue.isNullOrEmpty()) {
            saveTag(tagValue)
        }

        // 标记参数已处理
        processedParamIds.add(param.getIdValue())

        return Pair(abTestData, false)
    }

    /**
     * True only for a non-null, non-zero old version equal to the new one. (5, 5) gives true,
     * while (0, 0) and (5, null) give false, so zero counts as no version.
     */
    fun isVersionUnchanged(version: Int, oldValue: Int?): Boolean {
        if (oldValue != null && oldValue != 0 && oldValue == version) {
            OpLogUtil.d("ABModelTest", "旧版本号： $oldValue : 新数据中版本号： ${version}没有发生变化， 直接返回原始数据 ")
            return true
        }
        return false
    }

    /**
     * 根据策略处理参数数据
     */
    fun processParam(param: Param): AbResultData {
        val strategyValidationResult = validateStrategies(param.getStrategyItems(), param)
        var resultValue: String ?= strategyValidationResult.value
        if (strategyValidationResult.needDelay) {
            OpLogUtil.d("ABModelTest", "策略条件验证需要延迟处理，添加到延迟处理队列: paramId=${param.getIdValue()}, paramKey=${param.getKeyValue()}")
            // Queued with no experiment, so fillDelayedValue returns false for this entry when the
            // queue is drained.
            delayQueue.enqueue(param, null, "策略条件值为空，等待归因数据")
            return AbResultData(
                key = param.getKeyValue(),
                value = null,
                tag = ""
            )
        } else if (resultValue != null) {
            OpLogUtil.d("ABModelTest", "参数处理成功: paramKey=${param.getKeyValue()}, value=${resultValue}")
        } else {
            resultValue = param.getDefaultString()
            OpLogUtil.d("ABModelTest", "没有相关的策略， 使用参数的默认值， paramKey=${param.getKeyValue()} ， value= ${param.getDefaultString()}")
        }

        // paramVersion is set only on this non-delayed path; the delayed return above leaves it
        // out.
        return AbResultData(
            key = param.getKeyValue(),
            value = resultValue,
            tag = "",
            paramVersion = param.getVersionNumber()
        )
    }

    /**
     * 验证策略列表
     * @param strategys 策略列表
     * @param param 参数对象
     * @return 第一个满足条件的策略的 value，如果没有则返回 null， 是否需要延迟线程处理
     */
    private fun validateStrategies(
        strategys: List<Strategy>,
        param: Param
    ): StrategyValidationResult
    {
        if (strategys.isEmpty()) {
            return StrategyValidationResult(null, false)
        }

        // Strategies are checked in list order. With [A unmet, B delayed, C met], B stops the loop
        // and the result is a delay with no value, even though C would match.
        for (strategy in strategys) {
            val strategyCondition = strategy.getBoundaryRef()
            val boundaryResult = conditionValidator.evaluateBoundary(strategyCondition, param.getKeyValue())

            if (boundaryResult.isDelayNeeded()) {
                OpLogUtil.w("ABModelTest", "策略条件验证需要延迟处理: paramId=${param.getIdValue()}, paramKey=${param.getKeyValue()}")
                return StrategyValidationResult(null, true)
            }

            if (boundaryResult.isResultValid()) {
                OpLogUtil.d("ABModelTest", "找到满足条件的策略: paramKey=${param.getKeyValue()}, value=${strategy.getParamValueRef()}")
                // 返回满足条件的策略的 value
                return StrategyValidationResult(strategy.getParamValueRef(), false)
            } else {
                OpLogUtil.d("ABModelTest", "不在策略的范围内，继续取下一个策略: paramKey=${param.getKeyValue()}")
            }
        }
        return StrategyValidationResult(null, false)
    }

    /**
     * 延迟处理查找
     */
    private fun lookupDelayedValue(currentParam: Param? = null): String? {
        var result: String? = null
        val delayedResults = mutableMapOf<String, String?>()

        // fillDelayedValue runs for each entry the queue hands to the callback, and its Boolean
        // goes back to processQueue.
        delayQueue.processQueue { param, experiment ->
            fillDelayedValue(delayedResults, param, experiment)
        }

        // 如果找到了当前参数的延迟处理结果
        if (currentParam != null) {
            val delayedValue = delayedResults[currentParam.getIdValue()]
            if (delayedValue == null) {
                // 如果没有找到延迟处理结果，检查是否还在延迟队列中
                if (delayQueue.contains(currentParam.getIdValue())) {
                    // 仍然在延迟队列中，返回 null
                    result = null
                } else {
                    // 不在延迟队列中，返回默认值
                    result = currentParam.getDefaultString()
                }
            } else {
                result = delayedValue
            }
        }

        return result
    }

    /**
     * 策略验证结果
     */
    data class StrategyValidationResult(
        val value: String?,
        val needDelay: Boolean = false
    )

    /**
     * 从 Tag 列表中查找默认组的值，同时返回 tag 值
     * @param tags Tag 列表
     * @return Pair(值, tag值)，如果没有默认组则返回 Pair(null, null)
     */
    fun findActiveTag(tags: List<Tag>): Pair<String?, String?> {
        /**
         * The first tag flagged as default group wins, e.g. [x, y(default), z(default)] gives y's
         * value and tag.
         */
        if (tags.isEmpty()) {
            return Pair(null, null)
        }
        tags.forEach { tag ->
            if (tag.isDefaultGroup) {
                return Pair(tag.getValueText(), tag.getTagValue())
            }
        }
        return Pair(null, null)
    }

    /**
     * 根据bucket值（tagName）匹配tags中的对应tag，返回对应的值和tag值
     * @param tags Tag列表，包含tagName和对应的值
     * @param tagName bucket指定的tag标识
     * @return Pair(匹配的值, tag值)，如果未找到匹配则返回Pair(null, null)
     */
    fun findTagByName(tags: List<Tag>, tagName: String): Pair<String?, String?> {
        // Matching is exact and case-sensitive on the tag value, and the first match wins, so "B"
        // never matches a tag named "b".
        if (tags.isEmpty() || tagName.isEmpty()) {
            return Pair(null, null)
        }
        // 根据tagName匹配tags中的对应项
        tags.forEach { tag ->
            if (tag.getTagValue().equals(tagName, ignoreCase = false)) {
                return Pair(tag.getValueText(), tag.getTagValue())
            }
        }

        return Pair(null, null)
    }

    /**
     * 填充延迟处理结果
     */
    private fun fillDelayedValue(
        delayedResults: MutableMap<String, String?>,
        param: Param,
        experiment: Experiment?
    ): Boolean {
        // 检查实验级别的 boundary
        if (experiment != null) {
            // checkBoundary returns a plain Boolean, unlike the evaluateBoundary used in
            // resolveParam, so a retry cannot ask for another delay; a failed check just records
            // no result for this id.
            val boundaryResult = conditionValidator.checkBoundary(
                experiment.readBoundary(),
                param.getKeyValue()
            )
            if (!boundaryResult) {
                OpLogUtil.d(
                    "ABModelTest",
                    "延迟处理：实验条件仍不满足: paramId=${param.getIdValue()}, paramKey=${param.getKeyValue()}"
                )
                return false
            }
            // A passing check is still rejected when the boundary has no conditions, so such
            // experiments never produce a delayed result here.
            if (experiment.readBoundary().conditions.isEmpty()) {
                OpLogUtil.d(
                    "ABModelTest",
                    "延迟处理：boundary 未获取: paramId=${param.getIdValue()}, paramKey=${param.getKeyValue()}"
                )
                return false
            }
        }

        // Entries queued without an experiment, as processParam does, stop here without a result.
        if (experiment == null) {
            return false
        }
        // 满足条件，处理参数
        val abTestData = resolveExperimentValue(param, experiment)
        val tagValue = abTestData.getTagValue()
        if (!tagValue.isNullOrEmpty()) {
            saveTag(tagValue)
        }

        // The resolved value is what gets stored as the delayed result; the default is used only
        // when the value is null, and an empty value is kept as it is.
        val dataValue = abTestData.value?.toString() ?: param.getDefaultString()
        delayedResults[param.getIdValue()] = dataValue
        // true tells the caller that a value was recorded for this id.
        return true
    }

    /**
     * 检查是否已有存储的tag
     */
    private fun hasStoredTags(experiment: Experiment): Boolean {
        // The experiment argument is not read; the answer depends only on whether the shared store
        // holds a non-empty stored string.
        return tagStore.hasStoredTags()
    }

    /**
     * 生成 Bucket ID
     */
    private fun computeBucketId(experiment: Experiment): Int? {
        // Any exception from reading the layer id, getting the group id or hashing becomes null,
        // which makes resolveExperimentValue fall back to processParam.
        return try {
            val layerId = experiment.readLayerId()
            val abGroupId = trafficCalculator.getAbGroupId()
            val bucketId = BucketHasher.getBucketId(layerId, abGroupId)
            OpLogUtil.d("ABModelTest", "生成 Bucket ID: layerId=$layerId, abGroupId=$abGroupId, bucketId=$bucketId")
            bucketId
        } catch (e: Exception) {
            OpLogUtil.e("ABModelTest", "生成 Bucket ID 失败: layerId=${experiment.readLayerId()}", e)
            null
        }
    }

    /**
     * 获取实验的值
     * @param param 参数对象
     * @param experiment 实验对象
     */
    private fun resolveExperimentValue(param: Param, experiment: Experiment): AbResultData {
        // 1. 生成 bucket ID
        val bucketId = computeBucketId(experiment)
        // Each of the four fallbacks here hands the param to processParam, so a failed bucket
        // lookup still yields a strategy value or the default.
        if (bucketId == null) {
            OpLogUtil.w("ABModelTest", "未生成 Bucket ID: layerId=${experiment.readLayerId()}")
            return processParam(param)
        }
        val layer = abData.readLayers().find { it.readId() == experiment.readLayerId() }
        // 2. 从 layer 的 bucket 列表中获取对应的值（bucketId 对列表大小取模）
        if (layer == null || layer.readBucket().isEmpty()) {
            OpLogUtil.w("ABModelTest", "未找到对应的 layer 或 bucket 列表为空: layerId=${experiment.readLayerId()}")
            return processParam(param)
        }
        // For example, bucketId 1234 with 100 buckets gives index 34, and that bucket's string is
        // then used as a tag name.
        val bucketIndex = bucketId % layer.readBucket().size
        val bucketValue = layer.readBucket()[bucketIndex]

        if (bucketValue.isEmpty()) {
            OpLogUtil.w("ABModelTest", "未找到对应的 bucket 值: layerId=${experiment.readLayerId()}, bucketId=$bucketId")
            return processParam(param)
        }
        // 3. 根据bucket的tag，匹配experiment的tags列表
        val (value, tag) = findTagByName(experiment.readTags(), bucketValue)
        if (value == null) {
            OpLogUtil.w("ABModelTest", "未找到实验数据paramId=${param.getIdValue()}, paramKey=${param.getKeyValue()}, bucketId=$bucketId, bucketIndex=$bucketIndex, 桶的值为=${bucketValue}")
            return processParam(param)
        }
        OpLogUtil.d("ABModelTest", "获取实验的值: paramId=${param.getIdValue()}, paramKey=${param.getKeyValue()}, bucketId=$bucketId, bucketIndex=$bucketIndex, value=$value")
        // version comes from the experiment, while paramVersion is not set on this path.
        return AbResultData(
            key = param.getKeyValue(),
            value = value,
            tag = tag,
            version = experiment.readVersion()
        )
    }

    /**
     * 保存实验的tag
     */
    private fun saveTag(tagValue: String) {
        // Adds the tag to the shared set and rewrites the stored array; failures are only logged
        // and never reach the resolving code.
        try {
            tagStore.addTag(tagValue)
            OpLogUtil.d("ABModelTest", "保存 Tag:  " + " tagValue=$tagValue")
        } catch (e: Exception) {
            OpLogUtil.e("ABModelTest", "保存 Tag 失败:", e)
        }
    }

}
