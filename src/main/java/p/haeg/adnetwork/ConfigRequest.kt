/*
 * Posts the API key to a configured filtered-advertisers endpoint and reports the outcome through
 * the optional callback. buildRequest joins "https:" with two config values, each falling back to
 * a default, and the raw body is passed through an identity parser rather than mapped to a class.
 */
package p.haeg.adnetwork

class ConfigRequest(
    params: AdContextHolder,
    clazz: Class<Any>?,
    callback: ResultCallback2<Any>?,
) : CallbackAdLoader<Any>(params, clazz, callback) {

    override fun buildRequest(): HttpRequest<Any> {
        // The apiUrl value is expected to start with "//" and end with "/", so plain concatenation
        // with the scheme and the endpoint path forms a full URL.
        val endpoint = "https:" + AppConfig.sdkConfigHolder.getStringOrDefault("apiUrl", "//gw.api-gateway.example/api/") +
                AppConfig.sdkConfigHolder.getStringOrDefault("advFilterEndpoint", "v1/config/filtered-advertisers")
        return HttpRequest(
            HttpMethod.POST,
            endpoint,
            JsonBuilder().put("key", AppContext.instance.getApiKey()),
            object : ResponseCallback<Any> {
                override fun onSuccess(rawResponse: String, url: String, response: Any?) {
                    callback?.onResult(
                        ResultCode.SUCCESS,
                        rawResponse,
                        response
                    )
                }

                override fun onFailure(url: String, code: Int, message: String?) {
                    // On failure, the callback gets FAILURE, a text line carrying the code and
                    // message, and a null response.
                    callback?.onResult(
                        ResultCode.FAILURE,
                        "\nError Code: $code, message: $message",
                        null
                    )
                }
            }
        )
    }

    override fun getResponseClass(): Class<Any>? = null

    override fun isForceSend(): Boolean = false

    /**
     * The parser hands the body back unchanged, so the parsed value is the response string itself.
     */
    override fun getParser(): (String) -> Any = IdentityMapper

    private object IdentityMapper : (String) -> String {
        override fun invoke(input: String): String = input
    }

}
