package com.game.opsdk.core.api

/**
 * AB Config refresh notifier.
 *
 * Used to notify that the AB config may need a refresh.
 */
interface AbConfigRefreshNotifier {
    /**
     * Implementations may throw; the registry catches and logs the exception.
     */
    fun notifyRefreshConfig()
}
