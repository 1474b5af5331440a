package com.mibefen.sdk.engine.listeners

import com.mibefen.sdk.engine.InitializationFailureReason

/** Hears the end of MibeFen.initialize. */
interface OnMibeFenInitializationCompleteListener {
    fun onSuccess()

    fun onFailure(reason: InitializationFailureReason)
}
