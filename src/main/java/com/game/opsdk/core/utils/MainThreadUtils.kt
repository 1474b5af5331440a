/*
 * Runs code on the Android main thread from any thread, in one of three ways: blocking for a
 * result with a timeout, posting without waiting, or posting after a delay. All posts go through
 * one Handler bound to the main Looper. The blocking path passes the result back through
 * AtomicReferences and a one-count CountDownLatch. It returns null on timeout or when the action
 * throws.
 */
package com.game.opsdk.core.utils

import android.os.Handler
import android.os.Looper

import com.game.opsdk.utils.log.OpLogUtil

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * 主线程工具类
 * 提供线程安全的主线程操作方法，避免在 Unity 调用 Android API 时出现死锁
 */
object MainThreadUtils {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 检查当前是否在主线程
     */
    fun isMainThread(): Boolean {
        return Looper.myLooper() == Looper.getMainLooper()
    }

    /**
     * 在主线程同步执行操作
     * 如果当前在后台线程，使用 CountDownLatch 等待，但设置超时避免永久阻塞
     * 如果当前在主线程，直接执行
     *
     * @param timeoutSeconds 超时时间（秒），默认5秒
     * @param action 要执行的操作
     * @return 操作的返回值，如果超时或发生异常则返回 null（需要在调用处处理）
     */
    @JvmOverloads
    fun <T> runOnMainThread(timeoutSeconds: Long = 5, action: () -> T): T? {
        // Running the action directly here matters. Posting and then waiting from the main thread
        // would block the very thread that has to run the action, until the timeout.
        if (isMainThread()) {
            // 已经在主线程，直接执行
            return action()
        }

        return runOnMainThreadSync(timeoutSeconds, action)
    }

    // 不在主线程，需要切换到主线程并等待结果
    private fun <T> runOnMainThreadSync(timeoutSeconds: Long, action: () -> T): T? {
        if (isMainThread()) {
            OpLogUtil.w("MainThreadUtils", "runOnMainThreadSync called from main thread, this should not happen")
            return action()
        }

        val latch = CountDownLatch(1)
        val resultRef = AtomicReference<T?>()
        val errorRef = AtomicReference<Exception?>()

        // Handler.post returns false when the main Looper is quitting. In that case the runnable
        // never runs, so it would never count down the latch.
        val posted = mainHandler.post {
            try {
                resultRef.set(action())
            } catch (e: Exception) {
                errorRef.set(e)
            } finally {
                latch.countDown()
            }
        }

        if (!posted) {
            OpLogUtil.e("MainThreadUtils", "Failed to post action to main thread")
            // 如果无法切换到主线程，尝试在当前线程执行（可能会出错，但至少不会死锁）
            return action()
        }

        // 等待主线程执行完成，但设置超时
        val completed = latch.await(timeoutSeconds, TimeUnit.SECONDS)

        // After a timeout the posted action stays queued and still runs later. Its result is then
        // stored in resultRef but never read. For example, with the default 5 seconds, a main
        // thread that is busy for 8 seconds yields null here.
        if (!completed) {
            OpLogUtil.w("MainThreadUtils", "runOnMainThreadSync timeout after ${timeoutSeconds}s, main thread may be blocked. This may cause ANR. Returning null/default value to avoid blocking Unity thread.")
            return null
        }

        // 检查是否有异常
        if (errorRef.get() != null) {
            // The exception itself is dropped, so callers cannot tell a thrown action apart from a
            // null result or a timeout.
            return null
        }

        val result = resultRef.get()
        // 清理引用，帮助垃圾回收
        resultRef.set(null)
        errorRef.set(null)
        // A null result from action is returned as null, same as on the main thread.
        return result
    }

    /**
     * 在主线程异步执行操作（不阻塞当前线程）
     *
     * @param action 要执行的操作
     */
    fun runOnMainThreadAsync(action: () -> Unit) {
        // On the main thread the action runs inline before this returns, so callers cannot assume
        // the work is deferred.
        if (isMainThread()) {
            // 已经在主线程，直接执行
            action()
        } else {
            // 不在主线程，异步执行
            mainHandler.post { action() }
        }
    }

    /**
     * 在主线程延迟执行操作
     *
     * @param delayMillis 延迟时间（毫秒）
     * @param action 要执行的操作
     */
    fun runOnMainThreadDelayed(delayMillis: Long, action: () -> Unit) {
        // The action is always posted, even from the main thread, so it never runs inline. The
        // delay counts from this call.
        mainHandler.postDelayed(action, delayMillis)
    }
}
