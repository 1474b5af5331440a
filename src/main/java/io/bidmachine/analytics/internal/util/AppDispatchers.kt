/*
 * Supplies the coroutine dispatchers for background work, building each from its factory only on
 * first access and sharing one process-wide set through the companion instance.
 */
package io.bidmachine.analytics.internal.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class AppDispatchers internal constructor(
    private val mainFactory: () -> CoroutineDispatcher,
    private val ioFactory: () -> CoroutineDispatcher,
    private val defaultFactory: () -> CoroutineDispatcher,
) {

    /**
     * Kotlin's lazy is synchronized by default, so each factory runs at most once even when first
     * reads race.
     */
    private val mainLazy = lazy(mainFactory)
    private val ioLazy = lazy(ioFactory)
    private val defaultLazy = lazy(defaultFactory)

    val defaultDispatcher: CoroutineDispatcher
        get() = defaultLazy.value

    val ioDispatcher: CoroutineDispatcher
        get() = ioLazy.value

    companion object {
        val instance = AppDispatchers(
            mainFactory = { Dispatchers.Main },
            ioFactory = { Dispatchers.IO },
            defaultFactory = { Dispatchers.Default }
        )
    }
}
