/*
 * Base for HTTP requests that subclasses define by URL and JSON body, with POST as the default
 * method. buildRequest joins these with the base loader's response listener and any headers; the
 * request has no parser and is not force-sent.
 */
package p.haeg.adnetwork

abstract class BaseRequest<T>(
    callback: Any? = null
) : CallbackAdLoader<T>(null) { // the callback is not passed on to the base loader
    override fun buildRequest(): HttpRequest<T> = HttpRequest(
        getMethod(),
        getUrl(),
        getBody(),
        createResponseListener()
    ).apply { getHeaders()?.let { addHeaders(it, false) } }

    override fun getParser(): ((String) -> T)? = null

    internal open fun getMethod(): HttpMethod = HttpMethod.POST

    internal abstract fun getUrl(): String
    internal open fun getHeaders(): Map<String, String>? = null
    internal abstract fun getBody(): JsonBuilder

    override fun isForceSend(): Boolean = false

    override fun getResponseClass(): Class<T>? = responseClass
}
