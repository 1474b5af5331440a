// Stand-in for BidMachine rendering SDK class RenderingEnvironment: the renderer's shared environment (the coroutine
// context its work runs in; empty here, so the default dispatcher is used).
package io.bidmachine.rendering.internal

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class RenderingEnvironment private constructor() {
    val dispatcher: CoroutineContext = EmptyCoroutineContext

    companion object {
        private val instance = RenderingEnvironment()

        @JvmStatic
        fun instance(): RenderingEnvironment = instance
    }
}
