/*
 * A process-wide holder of one reference; @Volatile makes the last saved configuration visible to
 * every thread, and a load before any save returns null.
 */
package com.mibefen.sdk.configuration

/** Keeps the configuration that the app handed MibeFen.initialize, for the engine to read back. */
object PublisherConfigStore {
    @Volatile
    private var configuration: AHSdkConfiguration? = null

    fun saveConfiguration(config: AHSdkConfiguration) {
        configuration = config
    }

    fun loadConfiguration(): AHSdkConfiguration? = configuration
}
