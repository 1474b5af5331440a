/*
 * Provides coroutine scopes built from a SupervisorJob, the Default dispatcher and
 * exceptionHandler, so one failed child does not cancel its siblings.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

internal object ScopeProvider {

    @JvmField
    val instance: ScopeProvider = this

    /**
     * scope and scopeAlt build a new scope on every read, while sharedScope is created once.
     */
    val scope: CoroutineScope
        get() = createScope()

    val scopeAlt: CoroutineScope
        get() = createScope()

    val sharedScope: CoroutineScope by lazy {
        createScope()
    }

    private fun createScope(): CoroutineScope = CoroutineScope(
        SupervisorJob() +
            Dispatchers.Default +
            exceptionHandler
    )

    /**
     * Null scopes and scopes that are no longer active are left alone.
     */
    fun cancelScope(scope: CoroutineScope?) {
        if (scope?.isActive == true) {
            scope.cancel()
        }
    }
}
