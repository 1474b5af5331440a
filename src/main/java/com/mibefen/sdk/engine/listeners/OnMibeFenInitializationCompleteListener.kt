/*
 * Declares one callback with no arguments, so it carries no result data.
 */
package com.mibefen.sdk.engine.listeners

/**
 * Hears that MibeFen.initialize succeeded. A failed initialization drops the listener without a
 * call.
 */
interface OnMibeFenInitializationCompleteListener {
    fun onSuccess()
}
