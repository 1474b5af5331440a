package p.haeg.adnetwork

/**
 * Sends the engine's requests to its servers (config, blocklist, reports). Their base address can
 * be set once, through the "mibefen.endpoint" setting (a system property) or [baseUrl]: it then
 * stands in for the scheme and host of every request's address.
 */
object EndPointRequests {

    const val BASE_URL_PROPERTY = "mibefen.endpoint"

    @JvmStatic
    @Volatile
    var baseUrl: String? = System.getProperty(BASE_URL_PROPERTY)

    /** The address a request goes to: [url] with its scheme and host replaced by [baseUrl], if set. */
    @JvmStatic
    fun resolve(url: String): String {
        val base = baseUrl?.trimEnd('/') ?: return url
        val hostStart = url.indexOf("//").takeIf { it >= 0 }?.plus(2) ?: return url
        val pathStart = url.indexOf('/', hostStart)
        return base + if (pathStart >= 0) url.substring(pathStart) else "/"
    }

    /**
     * An explicit callback overrides the loader's own callback; the loader is queued, not run inline.
     */
    @JvmStatic
    @JvmOverloads
    @Throws(Exception::class)
    fun <T> sendRequest(
        endPoint: CallbackAdLoader<T>,
        callback: ResultCallback2<T>? = null
    ) {
        val resultCallback = callback ?: endPoint.callback
        endPoint.setCallback { result, message, data ->
            endPoint.isCompleted = true
            resultCallback?.onResult(result, message, data)
        }
        AdRequestQueue.getInstance().sendRequest(endPoint)
    }

    @JvmStatic
    @JvmOverloads
    @Throws(Exception::class)
    fun <T> send(endPoint: CallbackAdLoader<T>, callback: ResultCallback2<T>? = null) = sendRequest(endPoint, callback)
}
