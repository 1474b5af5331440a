/*
 * Holds one MibeFenInitializer in a volatile field and forwards initialize calls to it, so a
 * caller can start MibeFen without depending on the implementation. Calling register again
 * replaces the earlier initializer.
 */
package com.game.opsdk.core.api

import android.app.Application
import com.game.opsdk.utils.log.OpLogUtil

object MibeFenInitializerRegistry {
    @Volatile
    private var initializer: MibeFenInitializer? = null

    fun register(initializer: MibeFenInitializer) {
        this.initializer = initializer
        OpLogUtil.d("MibeFenInitializerRegistry", "MibeFenInitializer registered")
    }

    fun unregister() {
        this.initializer = null
        OpLogUtil.d("MibeFenInitializerRegistry", "MibeFenInitializer unregistered")
    }

    fun get(): MibeFenInitializer? {
        return initializer
    }

    fun isRegistered(): Boolean = initializer != null

    fun initialize(application: Application, apiKey: String, mibefenVoiceSwitch: String = "") {
        // A snapshot of the volatile field, so an unregister on another thread between the check
        // and the call cannot cause a null dereference; with no initializer registered, the call
        // only logs.
        val currentInitializer = initializer
        if (currentInitializer != null) {
            try {
                currentInitializer.initialize(application, apiKey, mibefenVoiceSwitch)
                OpLogUtil.d("MibeFenInitializerRegistry", "MibeFen initialization triggered via registry")
            } catch (e: Exception) {
                // Failures are logged and swallowed, so callers cannot tell whether MibeFen
                // started.
                OpLogUtil.e("MibeFenInitializerRegistry", "Failed to initialize MibeFen", e)
            }
        } else {
            OpLogUtil.d("MibeFenInitializerRegistry", "MibeFenInitializer not registered, skip initialization")
        }
    }
}
