/*
 * Keeps a process-wide list of parameters, each with an optional experiment and a reason, whose
 * handling waits until a caller retries them. enqueue skips any param whose id is already queued.
 * processQueue passes each queued item to a caller's function and removes only the items it
 * accepted. Every access to the list locks on the list itself. The function runs on a snapshot
 * outside that lock, so items enqueued meanwhile wait for the next pass.
 */
package com.game.sdk.abmodule.processor

import app.abtest.Experiment
import app.abtest.Param
import com.game.opsdk.utils.log.OpLogUtil

/**
 * Holder for parameters whose processing is delayed.
 */
class DelayQueueHolder {

    data class DelayedItem(
        val param: Param,
        val experiment: Experiment?,
        val reason: String
    )

    private val items = mutableListOf<DelayedItem>()

    fun clear() {
        synchronized(items) {
            items.clear()
            OpLogUtil.d("ABModelTest", "清空延迟处理队列")
        }
    }

    fun size(): Int = synchronized(items) { items.size }

    fun enqueue(param: Param, experiment: Experiment? = null, reason: String) {
        synchronized(items) {
            // Duplicates are judged by getIdValue alone, so a later param with the same id keeps
            // the first item's experiment and reason.
            val exists = items.any { it.param.getIdValue() == param.getIdValue() }
            if (!exists) {
                items.add(DelayedItem(param, experiment, reason))
                OpLogUtil.d(
                    "ABModelTest",
                    "添加参数到延迟处理队列: paramId=${param.getIdValue()}, paramKey=${param.getKeyValue()}, reason=$reason"
                )
            } else {
                OpLogUtil.d("ABModelTest", "参数已在延迟处理队列中: paramId=${param.getIdValue()}")
            }
        }
    }

    fun processQueue(processor: (Param, Experiment?) -> Boolean): Int {
        var processedCount = 0
        // Copying lets the processor run without holding the lock, so other threads can enqueue
        // during a pass.
        val itemsToProcess = synchronized(items) { items.toList() }

        if (itemsToProcess.isEmpty()) {
            OpLogUtil.d("ABModelTest", "延迟处理队列为空")
            return 0
        }

        val successfullyProcessed = mutableListOf<DelayedItem>()
        itemsToProcess.forEach { item ->
            try {
                val processed = processor(item.param, item.experiment)
                if (processed) {
                    successfullyProcessed.add(item)
                    processedCount++
                    OpLogUtil.d(
                        "ABModelTest",
                        "延迟处理成功: paramId=${item.param.getIdValue()}, paramKey=${item.param.getKeyValue()}"
                    )
                } else {
                    OpLogUtil.d(
                        "ABModelTest",
                        "延迟处理失败，继续等待: paramId=${item.param.getIdValue()}, reason=${item.reason}"
                    )
                }
            } catch (e: Exception) {
                // A throwing processor counts like a false return: the item stays queued.
                OpLogUtil.e(
                    "ABModelTest",
                    "延迟处理异常: paramId=${item.param.getIdValue()}, paramKey=${item.param.getKeyValue()}",
                    e
                )
            }
        }

        synchronized(items) {
            // Removal happens only after the whole pass, so an item that returned false or threw
            // is tried again on the next call.
            items.removeAll(successfullyProcessed)
        }

        OpLogUtil.d("ABModelTest", "延迟处理队列处理完成: 总数=${itemsToProcess.size}, 成功=$processedCount")
        return processedCount
    }

    fun contains(paramId: String): Boolean {
        return synchronized(items) { items.any { it.param.getIdValue() == paramId } }
    }

    companion object {
        @Volatile
        private var instance: DelayQueueHolder? = null

        fun getInstance(): DelayQueueHolder =
            instance ?: synchronized(this) {
                instance ?: DelayQueueHolder().also { instance = it }
            }
    }
}
