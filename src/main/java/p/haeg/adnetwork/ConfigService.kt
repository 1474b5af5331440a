package p.haeg.adnetwork

/**
 * One of the engine's remote configs (blocklist, SDK config, A/B tests, ad filter, wrapper script):
 * load fetches it (or falls back to the stored copy) and reports through the callback and the
 * returned RequestStatus.
 */
interface ConfigService {
    suspend fun load(callback: ResultListener): RequestStatus
    fun isEnabled(): Boolean

    /** The service's own refresh interval in ms; 0 leaves the synchronizer's default. */
    val interval: Long
        get() = 0L

    fun prepare() {}
    fun releaseCallback()
    fun release() = releaseCallback()
}
