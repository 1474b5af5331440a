package p.haeg.adnetwork

/**
 * loadAd suspends; results reach both the callback and the returned RequestStatus.
 */
interface ConfigService {
    suspend fun loadAd(callback: ResultListener): RequestStatus
    fun isEnabled(): Boolean
    fun getDelay(): Long
    fun start()
    fun cancel()
}
