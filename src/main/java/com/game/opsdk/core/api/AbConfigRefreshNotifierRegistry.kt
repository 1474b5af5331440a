/*
 * Holds at most one AbConfigRefreshNotifier in a volatile field, so other modules can ask for an
 * AB config refresh without a direct reference to its implementation; a later register replaces
 * any earlier notifier.
 */
package com.game.opsdk.core.api

import com.game.opsdk.utils.log.OpLogUtil

object AbConfigRefreshNotifierRegistry {
    @Volatile
    private var notifier: AbConfigRefreshNotifier? = null

    fun register(notifier: AbConfigRefreshNotifier) {
        this.notifier = notifier
        OpLogUtil.d("AbConfigRefreshNotifierRegistry", "AbConfigRefreshNotifier registered")
    }

    fun unregister() {
        this.notifier = null
        OpLogUtil.d("AbConfigRefreshNotifierRegistry", "AbConfigRefreshNotifier unregistered")
    }

    fun get(): AbConfigRefreshNotifier? {
        return notifier
    }

    fun isRegistered(): Boolean = notifier != null

    fun notifyRefreshConfig() {
        // The volatile field is read once into a local, so an unregister on another thread cannot
        // null it between the check and the call; exceptions from the notifier are logged and not
        // rethrown.
        val currentNotifier = notifier
        if (currentNotifier != null) {
            try {
                currentNotifier.notifyRefreshConfig()
                OpLogUtil.d("AbConfigRefreshNotifierRegistry", "通过注册表触发了 AB 配置刷新通知")
            } catch (e: Exception) {
                OpLogUtil.e("AbConfigRefreshNotifierRegistry", "通知 AB 配置刷新失败", e)
            }
        } else {
            OpLogUtil.d("AbConfigRefreshNotifierRegistry", "未注册 AbConfigRefreshNotifier，跳过通知")
        }
    }
}
