/*
 * Tracks the app's activities through Application lifecycle callbacks. It keeps a weakly held
 * stack whose tail is the activity most recently started or resumed, and it counts started
 * activities to detect moves between foreground and background. initialize must run before
 * anything is recorded, and it registers the callbacks only once. The setters store the lambdas
 * that those callbacks invoke: foreground when the count rises from zero, background when it falls
 * to zero, and cleanup when the stack empties on a destroy while auto cleanup is enabled.
 */
package com.game.opsdk.ad.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.game.opsdk.utils.log.OpLogUtil

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

object AdLifecycleManager {
    /**
     * Weak references keep the stack from holding activities alive, and copy-on-write lets
     * getCurrentActivity iterate while the callbacks modify the list.
     */
    private val activityStack = CopyOnWriteArrayList<WeakReference<Activity>>()
    @Volatile
    private var isInitialized = false
    @Volatile
    private var autoCleanupEnabled = false
    private var autoCleanupCallback: (() -> Unit)? = null
    /**
     * Number of activities started but not yet stopped; the transitions 0→1 and 1→0 mark
     * foreground and background.
     */
    private var activityCount = 0
    private var foregroundCallback: (() -> Unit)? = null
    private var backgroundCallback: (() -> Unit)? = null

    /**
     * 初始化生命周期管理
     */
    fun initialize(application: Application) {
        // A second registration would deliver every lifecycle event twice and double each count
        // change.
        if (isInitialized) {
            OpLogUtil.w("OPAdLog", "AdLifecycleManager already initialized")
            return
        }

        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activityStack.add(WeakReference(activity))
                OpLogUtil.d("OPAdLog", "Activity created: ${activity.javaClass.simpleName}, stack size: ${activityStack.size}")
            }

            override fun onActivityStarted(activity: Activity) {
                // 将当前 Activity 移动到栈顶（最新的）
                activityStack.removeAll { it.get() == activity }
                // Removing and re-adding moves the activity to the tail, so each activity appears
                // at most once and the tail is always the newest one.
                activityStack.add(WeakReference(activity))
                
                // 监听应用前后台切换
                val wasBackground = activityCount == 0
                activityCount++
                OpLogUtil.d("OPAdLog", "Activity started: ${activity.javaClass.simpleName}, activityCount: $activityCount")
                
                // Example: the first activity starting moves the count 0→1 and fires the
                // foreground callback, while a second one starting (1→2) does not.
                if (wasBackground && activityCount == 1) {
                    // 应用从后台进入前台
                    OpLogUtil.d("OPAdLog", "App entered foreground (first activity started)")
                    foregroundCallback?.invoke()
                }
            }

            override fun onActivityResumed(activity: Activity) {
                // 更新当前 Activity 到栈顶（最新的）
                activityStack.removeAll { it.get() == activity }
                activityStack.add(WeakReference(activity))
            }

            override fun onActivityPaused(activity: Activity) {
                // 不清除，保持最后一个 Activity
            }

            override fun onActivityStopped(activity: Activity) {
                // 监听应用前后台切换
                val wasForeground = activityCount == 1
                // When switching screens, B usually starts (1→2) before A stops (2→1), so no
                // background event fires between activities.
                activityCount--
                OpLogUtil.d("OPAdLog", "Activity stopped: ${activity.javaClass.simpleName}, activityCount: $activityCount")
                
                if (wasForeground && activityCount == 0) {
                    // 应用从前台进入后台
                    OpLogUtil.d("OPAdLog", "App entered background (last activity stopped)")
                    backgroundCallback?.invoke()
                }
                
                // A stop with no matching start, such as for an activity started before
                // initialize, would otherwise leave the count at -1, and the next start would then
                // miss the 0→1 foreground transition.
                if (activityCount < 0) {
                    OpLogUtil.w("OPAdLog", "Activity count became negative, resetting to 0")
                    activityCount = 0
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                // Drops the destroyed activity, then any references the garbage collector has
                // already cleared, so isEmpty below reflects only live activities.
                activityStack.removeAll { it.get() == activity }
                OpLogUtil.d("OPAdLog", "Activity destroyed: ${activity.javaClass.simpleName}, stack size: ${activityStack.size}")
                
                // 清理无效引用
                activityStack.removeAll { it.get() == null }
                
                // 检查是否所有 Activity 都被销毁（真正退出应用）
                if (activityStack.isEmpty() && autoCleanupEnabled) {
                    OpLogUtil.d("OPAdLog", "All activities destroyed, triggering auto cleanup")
                    autoCleanupCallback?.invoke()
                }
            }
        })

        isInitialized = true
        OpLogUtil.d("OPAdLog", "AdLifecycleManager initialized")
    }

    /**
     * 设置自动清理回调（所有 Activity 销毁时触发）
     * @param callback 清理回调
     * @param enabled 是否启用自动清理（默认 true）
     */
    fun setAutoCleanupCallback(callback: (() -> Unit)?, enabled: Boolean = true) {
        // enabled defaults to true, and destroy sets it back to false.
        autoCleanupCallback = callback
        autoCleanupEnabled = enabled
        OpLogUtil.d("OPAdLog", "Auto cleanup callback set, enabled: $enabled")
    }

    /**
     * 设置前台回调（应用从后台进入前台时触发）
     * @param callback 前台回调
     */
    fun setForegroundCallback(callback: (() -> Unit)?) {
        foregroundCallback = callback
        OpLogUtil.d("OPAdLog", "Foreground callback set")
    }

    /**
     * 设置后台回调（应用从前台进入后台时触发）
     * @param callback 后台回调
     */
    fun setBackgroundCallback(callback: (() -> Unit)?) {
        backgroundCallback = callback
        OpLogUtil.d("OPAdLog", "Background callback set")
    }

    /**
     * 获取当前活跃的 Activity
     */
    fun getCurrentActivity(): Activity? {
        // 从栈顶（最新的）开始查找有效的 Activity
        for (weakRef in activityStack.reversed()) {
            val activity = weakRef.get()
            // Walks from newest to oldest and skips activities that are finishing or destroyed, so
            // an activity being closed is not returned while an older live one exists.
            if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                return activity
            }
        }
        // 清理无效引用
        activityStack.removeAll { it.get() == null }
        return null
    }

    /**
     * 获取所有活跃的 Activity 列表
     */
    fun getAllActivities(): List<Activity> {
        // mapNotNull is still needed because a reference can be cleared between the two steps; the
        // list runs oldest to newest and, unlike getCurrentActivity, includes finishing
        // activities.
        activityStack.removeAll { it.get() == null }
        return activityStack.mapNotNull { it.get() }
    }

    /**
     * 销毁生命周期管理
     */
    fun destroy() {
        // Resets the stack, the cleanup settings and the flag so initialize can run again;
        // activityCount and the foreground and background callbacks are left unchanged.
        activityStack.clear()
        autoCleanupCallback = null
        autoCleanupEnabled = false
        isInitialized = false
        OpLogUtil.d("OPAdLog", "AdLifecycleManager destroyed")
    }

    /**
     * 检查是否已初始化
     */
    fun isInitialized(): Boolean = isInitialized
}
