package com.game.opsdk.ad.dispatcher

import android.os.Handler
import android.os.Looper
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.manager.AdLifecycleManager
import com.game.opsdk.ad.model.OPAdData
import com.game.opsdk.utils.log.OpLogUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * 广告自动请求调度器
 *
 * 功能：
 * - 调度自动请求任务（基于 reqAutoT 秒数）
 * - 管理任务生命周期（创建、取消、暂停、恢复）
 * - 应用前后台管理：后台暂停所有任务，前台恢复
 * - 防重复：避免重复创建相同广告位的自动请求任务
 *
 * 性能优化：
 * - 使用 Handler 调度任务，避免线程池占用
 * - 后台自动暂停，节省系统资源
 * - 使用任务信息表管理待恢复任务
 *
 * 线程安全：
 * - 使用 ConcurrentHashMap 确保线程安全
 * - 主线程调度，避免并发问题
 */
object AdAutoRequestScheduler {
    
    /**
     * 定时任务映射表
     * Key: taskKey (格式：${adUnitId}_${adType.name})
     * Value: Runnable（定时任务）
     */
    private val scheduledTasks = ConcurrentHashMap<String, Runnable>()
    
    /**
     * 任务信息映射表（用于存储任务参数）
     * Key: taskKey
     * Value: TaskInfo（任务信息，包含广告位信息、回调等）
     */
    private val taskInfoMap = ConcurrentHashMap<String, TaskInfo>()
    
    /**
     * 暂停的任务Map
     * Key: "${adUnitId}_${adType.name}"
     * Value: TaskInfo（暂停的任务信息）
     */
    private val pausedTasks = ConcurrentHashMap<String, TaskInfo>()
    
    /**
     * 主线程Handler
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    
    /**
     * 应用前后台状态标志（线程安全）
     * true: 前台，false: 后台
     */
    @Volatile
    private var isAppInForeground = true
    
    /**
     * 任务信息数据类（用于存储任务参数）
     */
    private data class TaskInfo(
        val adData: OPAdData,
        val adType: AdType,
        val reqAutoT: Int,
        val onAutoRequest: (OPAdData, AdType) -> Unit
    )
    
    /**
     * 生成任务唯一标识
     * @param adUnitId 广告位ID
     * @param adType 广告类型
     * @return String 任务唯一标识
     */
    private fun getTaskKey(adUnitId: String, adType: AdType): String {
        /**
         * Two requests share one task only when both the ad unit id and the ad type name match.
         */
        return "${adUnitId}_${adType.name}"
    }
    
    /**
     * 调度自动请求
     * 
     * 功能：
     * 1. 检查 reqAutoT <= 0，不创建定时器（直接返回）
     * 2. 生成 taskKey：${adUnitId}_${adType.name}
     * 3. 检查该 taskKey 是否已有定时器，如果有则跳过
     * 4. 应用在后台时只保存任务信息，等待回到前台后恢复
     * 5. 创建 Runnable 任务（使用 Handler.postDelayed）
     * 6. 在 Runnable 中：
     *    - 检查应用是否在前台、任务是否仍存在，否则停止
     *    - 调用回调 onAutoRequest
     *    - 如果仍在前台且任务仍存在，则重新安排下一次任务
     * 7. 安排任务到主线程
     * 
     * @param adData 广告位数据
     * @param adType 广告类型
     * @param reqAutoT 自动请求间隔（秒）
     * @param onAutoRequest 自动请求回调（每次触发时调用）
     */
    fun scheduleAutoRequest(
        adData: OPAdData,
        adType: AdType,
        reqAutoT: Int,
        onAutoRequest: (OPAdData, AdType) -> Unit
    ) {
        // 如果 reqAutoT <= 0，不创建定时器
        if (reqAutoT <= 0) {
            // Zero or negative intervals are not saved anywhere, so they are never restored on
            // foreground either.
            OpLogUtil.d("OPAdLoadReload", "reqAutoT 为 0 或负数，跳过自动请求调度")
            return
        }
        
        // 生成 taskKey
        val taskKey = getTaskKey(adData.adUnitId, adType)
        
        // 检查该 taskKey 是否已有定时器，如果有则跳过
        if (scheduledTasks.containsKey(taskKey)) {
            // Duplicate calls for the same key are ignored, even with a different interval or
            // callback; cancel first to change them.
            OpLogUtil.d("OPAdLoadReload", "广告自动请求任务已存在 $taskKey，跳过创建")
            return
        }
        
        // 如果应用在后台，记录状态但不创建定时器
        if (!isAppInForeground) {
            // In the background only the parameters are saved; no Runnable is posted and
            // hasScheduledTask stays false until the app returns to the foreground.
            val taskInfo = TaskInfo(adData, adType, reqAutoT, onAutoRequest)
            taskInfoMap[taskKey] = taskInfo
            OpLogUtil.d("OPAdLoadReload", "应用在后台，任务信息已保存待恢复: $taskKey")
            return
        }
        
        // 创建任务（自递归）
        val task = object : Runnable {
            override fun run() {
                OpLogUtil.d("OPAdLoadReload", "触发自动请求: $taskKey, 间隔=${reqAutoT}秒")
                
                // 检查应用是否在前台
                if (!isAppInForeground) {
                    OpLogUtil.d("OPAdLoadReload", "应用在后台，停止自动请求: $taskKey")
                    return
                }
                
                // 检查任务是否被暂停
                if (!scheduledTasks.containsKey(taskKey)) {
                    // Pause, cancel and background all remove the key, so a run already queued on
                    // the Handler exits here instead of firing once more.
                    OpLogUtil.d("OPAdLoadReload", "定时任务已被暂停或取消，停止执行: $taskKey")
                    return
                }
                
                // 调用回调
                onAutoRequest(adData, adType)
                
                // 重新安排下一次任务（仅在前台时）
                if (isAppInForeground && scheduledTasks.containsKey(taskKey)) {
                    // 重新调度下一次任务
                    scheduledTasks[taskKey] = this
                    // The delay is counted from the end of the callback, so a slow onAutoRequest
                    // pushes later runs back; reqAutoT 30 gives 30 * 1000L = 30000 ms, and the
                    // Long literal keeps the multiplication from overflowing Int for large
                    // intervals.
                    mainHandler.postDelayed(this, reqAutoT * 1000L)
                } else {
                    OpLogUtil.d("OPAdLoadReload", "应用在后台或任务已暂停，停止下次调度: $taskKey")
                }
            }
        }
        
        // 安排任务（单位：秒，转换为毫秒）
        // 保存任务信息
        val taskInfo = TaskInfo(adData, adType, reqAutoT, onAutoRequest)
        taskInfoMap[taskKey] = taskInfo
        
        scheduledTasks[taskKey] = task
        mainHandler.postDelayed(task, reqAutoT * 1000L)
        
        OpLogUtil.d("OPAdLoadReload", "已为 $taskKey 安排自动请求，间隔=${reqAutoT}秒")
    }
    
    /**
     * 取消调度
     * 
     * @param adUnitId 广告位ID
     * @param adType 广告类型
     */
    fun cancelAutoRequest(adUnitId: String, adType: AdType) {
        val taskKey = getTaskKey(adUnitId, adType)
        
        // 移除定时任务
        val task = scheduledTasks.remove(taskKey)
        if (task != null) {
            // Removes a run that is waiting on the Handler; a run already executing stops at its
            // own key check.
            mainHandler.removeCallbacks(task)
            OpLogUtil.d("OPAdLog", "已取消自动请求任务: $taskKey")
        }
        
        // 移除任务信息
        taskInfoMap.remove(taskKey)
        pausedTasks.remove(taskKey)
    }
    
    /**
     * 清除所有任务
     */
    fun clearAllTasks() {
        // Every pending Runnable is unposted before the maps are cleared, because after clearing
        // there is no reference left to remove.
        scheduledTasks.values.forEach { task ->
            mainHandler.removeCallbacks(task)
        }
        scheduledTasks.clear()
        taskInfoMap.clear()
        pausedTasks.clear()
        OpLogUtil.d("OPAdLoadReload", "已清除所有自动请求任务")
    }
    
    /**
     * 检查任务是否存在
     * 
     * @param adUnitId 广告位ID
     * @param adType 广告类型
     * @return Boolean 是否存在
     */
    fun hasScheduledTask(adUnitId: String, adType: AdType): Boolean {
        val taskKey = getTaskKey(adUnitId, adType)
        return scheduledTasks.containsKey(taskKey)
    }
    
    /**
     * 暂停定时自动请求（保留任务信息）
     * 
     * 功能：
     * 1. 从 scheduledTasks 中移除该 taskKey 对应的 Runnable
     * 2. 从 Handler 中移除对应的 Runnable（removeCallbacks）
     * 3. 任务信息仍保留在 taskInfoMap 中
     * 4. 记录暂停状态
     * 
     * @param adUnitId 广告位ID
     * @param adType 广告类型
     */
    fun pauseAutoRequest(adUnitId: String, adType: AdType) {
        val taskKey = getTaskKey(adUnitId, adType)
        
        // The entry in taskInfoMap is left as is and marked as paused, so a later move to the
        // foreground does not schedule this task again until it is resumed.
        taskInfoMap[taskKey]?.let { pausedTasks[taskKey] = it }
        val task = scheduledTasks.remove(taskKey)
        if (task != null) {
            // 从 Handler 中移除任务
            mainHandler.removeCallbacks(task)
            
            scheduledTasks.remove(taskKey)
            
            OpLogUtil.d("OPAdLoadReload", "已暂停定时自动请求任务: $taskKey")
        } else {
            OpLogUtil.d("OPAdLoadReload", "未找到要暂停的定时任务: $taskKey")
        }
    }
    
    /**
     * 恢复定时自动请求
     * 
     * 功能：
     * 1. 如果 scheduledTasks 中已存在该任务，直接返回
     * 2. 否则通过 scheduleAutoRequest 重新创建并安排任务
     * 3. 记录恢复状态
     * 
     * @param adUnitId 广告位ID
     * @param adType 广告类型
     * @param adData 广告位数据（重新创建Runnable时需要）
     * @param reqAutoT 自动请求间隔（秒）
     * @param onAutoRequest 自动请求回调（重新创建Runnable时需要）
     */
    fun resumeAutoRequest(
        adUnitId: String,
        adType: AdType,
        adData: OPAdData,
        reqAutoT: Int,
        onAutoRequest: (OPAdData, AdType) -> Unit
    ) {
        val taskKey = getTaskKey(adUnitId, adType)
        
        pausedTasks.remove(taskKey)
        
        // 如果已经存在，直接返回
        if (scheduledTasks.containsKey(taskKey)) {
            // Once the key exists, the passed interval and callback are ignored.
            OpLogUtil.d("OPAdLoadReload", "定时任务已存在，无需恢复: $taskKey")
            return
        }
        
        // 重新创建并安排任务
        scheduleAutoRequest(adData, adType, reqAutoT, onAutoRequest)
        
        OpLogUtil.d("OPAdLoadReload", "已恢复定时自动请求任务: $taskKey")
    }
    
    /**
     * 销毁调度器
     */
    fun destroy() {
        clearAllTasks()
        scheduledTasks.clear()
        pausedTasks.clear()
        taskInfoMap.clear()
    }
    
    /**
     * 初始化生命周期感知
     */
    fun initializeLifecycleAware() {
        try {
            // 设置生命周期管理器的回调
            AdLifecycleManager.setForegroundCallback {
                onAppForeground()
            }
            AdLifecycleManager.setBackgroundCallback {
                onAppBackground()
            }
            
            OpLogUtil.d("OPAdLoadReload", "AdAutoRequestScheduler 生命周期感知已初始化")
        } catch (e: Exception) {
            OpLogUtil.e("OPAdLoadReload", "初始化生命周期感知失败", e)
        }
    }
    
    /**
     * 应用进入后台
     * 由 AdLifecycleManager 的后台回调触发
     */
    private fun onAppBackground() {
        // Set before clearing, so a Runnable that is already running stops rescheduling once its
        // check sees false.
        isAppInForeground = false
        
        OpLogUtil.d("OPAdLoadReload", "应用进入后台，暂停所有自动请求任务")
        
        // 暂停所有定时自动请求任务
        val taskCount = scheduledTasks.size
        scheduledTasks.forEach { (taskKey, task) ->
            mainHandler.removeCallbacks(task)
            OpLogUtil.d("OPAdLoadReload", "已暂停自动请求任务: $taskKey")
        }
        // Only the Runnables are dropped; taskInfoMap keeps every entry, which is what
        // onAppForeground rebuilds the tasks from.
        scheduledTasks.clear()
        
        OpLogUtil.d("OPAdLoadReload", "所有自动请求任务已暂停，数量: $taskCount")
    }

    /**
     * 应用回到前台
     * 由 AdLifecycleManager 的前台回调触发
     */
    private fun onAppForeground() {
        isAppInForeground = true
        
        OpLogUtil.d("OPAdLoadReload", "应用回到前台，恢复自动请求任务")
        
        // 恢复所有定时自动请求任务（基于任务信息快照）
        val tasks = taskInfoMap.toList()
        // scheduleAutoRequest runs against a list copy, so saving an entry into taskInfoMap during
        // the loop cannot disturb iteration.
        tasks.forEach { (taskKey, taskInfo) ->
            if (pausedTasks.containsKey(taskKey)) return@forEach
            // 重新创建并安排任务
            scheduleAutoRequest(
                adData = taskInfo.adData,
                adType = taskInfo.adType,
                reqAutoT = taskInfo.reqAutoT,
                onAutoRequest = taskInfo.onAutoRequest
            )
            
            OpLogUtil.d("OPAdLoadReload", "已恢复自动请求任务: $taskKey")
        }
        
        OpLogUtil.d("OPAdLoadReload", "自动请求任务恢复完成，数量: ${tasks.size}")
    }
}
