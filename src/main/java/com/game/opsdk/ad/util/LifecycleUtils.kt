/*
 * Picks a Lifecycle for an Activity: its own when it implements LifecycleOwner, otherwise the
 * process-wide one from ProcessLifecycleOwner, or null if that lookup throws.
 */
package com.game.opsdk.ad.util

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.game.opsdk.utils.log.OpLogUtil

/**
 * 生命周期工具类
 */
object LifecycleUtils {
    
    private const val TAG = "LifecycleUtils"
    
    /**
     * 获取生命周期对象
     * @param activity Activity 上下文
     * @return Lifecycle 对象，如果无法获取则返回 null
     */
    fun getLifecycle(activity: Activity): Lifecycle? {
        return when (activity) {
            is LifecycleOwner -> activity.lifecycle
            else -> {
                // 如果不是 LifecycleOwner，使用 ProcessLifecycleOwner
                try {
                    // The lazy initializer runs on first access here. If it throws, lazy caches
                    // nothing, so the next call tries again.
                    processLifecycle
                } catch (e: Exception) {
                    OpLogUtil.w(TAG, "获取 ProcessLifecycleOwner 失败: ${e.message}")
                    null
                }
            }
        }
    }
    
    /**
     * 延迟获取进程级 Lifecycle
     */
    private val processLifecycle: Lifecycle by lazy {
        ProcessLifecycleOwner.get().lifecycle
    }
}
