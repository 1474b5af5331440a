/*
 * Handles an error by ignoring the throwable and running the callback.
 */
package com.mibefen.sdk.engine.features.ltv

internal class UpdateRecordErrorHandler(
    private val callback: () -> Unit
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        callback()
    }
}
