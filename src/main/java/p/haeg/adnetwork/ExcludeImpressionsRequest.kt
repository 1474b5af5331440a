/*
 * Builds a POST request whose body comes from owner.buildJsonForConfig and reports the outcome
 * through the optional callback. Success yields SUCCESS with the raw response and parsed object;
 * failure yields FAILURE with an error text holding the code and message, and no object. No
 * response class or parser is supplied, and the request is not force-sent.
 */
package p.haeg.adnetwork

class ExcludeImpressionsRequest(
    params: AdContextHolder,
    clazz: Class<Any>?,
    callback: ResultCallback2<Any>?,
) : CallbackAdLoader<Any>(params, clazz, callback) {
    override fun buildRequest(): HttpRequest<Any> {
        val config = AppConfig
        // The URL is a scheme prefix followed by the apiUrl and excludeImpsEndpoint config values,
        // each falling back to a built-in default when unset.
        val baseUrl = "https:" + config.sdkConfigHolder.getStringOrDefault(
            "apiUrl",
            "//gateway.example/api/"
        ) + config.sdkConfigHolder.getStringOrDefault(
            "excludeImpsEndpoint",
            "v1/sdkexclude"
        )
        return HttpRequest(
            HttpMethod.POST,
            baseUrl,
            owner.buildJsonForConfig(),
            object : ResponseCallback<Any> {
                override fun onSuccess(rawResponse: String, url: String, response: Any?) {
                    callback?.onResult(
                        ResultCode.SUCCESS,
                        rawResponse,
                        response
                    )
                }

                override fun onFailure(url: String, code: Int, message: String?) {
                    val errorText =
                        "\nError Code: $code, message: $message"
                    callback?.onResult(
                        ResultCode.FAILURE,
                        errorText,
                        null
                    )
                }
            }
        )
    }

    override fun isForceSend(): Boolean = false
    override fun getResponseClass(): Class<Any>? = null
    override fun getParser(): ((String) -> Any)? = null
}
