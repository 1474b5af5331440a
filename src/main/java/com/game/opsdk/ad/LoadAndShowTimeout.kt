/*
 * Starts a coroutine in the receiver scope that waits 5000 ms. If no load callback has claimed the
 * shared flag by then, it claims the flag and reports false. The returned Job lets the caller
 * cancel the wait.
 */
package com.game.opsdk.ad

import android.app.Activity

import com.game.opsdk.ad.core.AdType
import com.game.opsdk.utils.log.OpLogUtil

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 5 秒内没有加载回调时，以失败结束等待
 */
internal fun CoroutineScope.scheduleLoadTimeout(
    callbackExecuted: AtomicBoolean,
    adType: AdType,
    unitId: String,
    listener: ((Boolean) -> Unit)?,
    activityRef: WeakReference<Activity>
): Job {
    return launch {
        // delay is cancellable, so cancelling the Job before 5 s ends the coroutine here without
        // touching the flag.
        delay(5_000)
        // If a load callback already set the flag, nothing happens. If the flag is set here, any
        // later load callback is ignored.
        if (callbackExecuted.compareAndSet(false, true)) {
            OpLogUtil.w("OPAdLog", "广告加载超时（5秒），结束等待: $adType, $unitId")
            val activity = activityRef.get()
            // Unlike the listener's failure path, the result is also dropped when the Activity is
            // gone.
            if (listener != null && activity != null) {
                listener.invoke(false)
            } else {
                OpLogUtil.d("OPAdLog", "Activity 已被回收或没有 listener，跳过超时回调")
            }
        }
    }
}
