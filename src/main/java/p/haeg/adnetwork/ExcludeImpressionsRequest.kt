package p.haeg.adnetwork

class ExcludeImpressionsRequest(
    params: AdContextHolder,
    clazz: Class<Any>?,
    callback: ResultCallback<Any>?,
) : CallbackAdLoader<Any>(params, clazz, callback) {
    override fun createRequest(): HttpRequest<Any> {
        val config = AppConfig
        // The remote value is scheme-relative, so "https:" is prepended; base URL and endpoint are
        // joined with no separator, so the base must end in "/".
        val baseUrl = "https:" + config.getRemoteConfig().getString(
            key = "apiUrl",
            def = "//gateway.example/api/"
        ) + config.getRemoteConfig().getString(
            key = "excludeImpsEndpoint",
            def = "v1/sdkexclude"
        )
        return HttpRequest(
            method = HttpMethod.POST,
            url = baseUrl,
            body = requestParams.getRequestBody(),
            callback = object : ResponseCallback<Any> {
                override fun onSuccess(rawResponse: String, url: String, response: Any?) {
                    callbackField?.onResult(
                        resultCode = ResultCode.SUCCESS,
                        data = rawResponse,
                        result = response
                    )
                }

                override fun onFailure(url: String, code: Int, message: String?) {
                    // The leading newline keeps the code and message on their own line when the
                    // text is appended to other output.
                    val errorText =
                        "\nError Code: $code, message: $message"
                    callbackField?.onResult(
                        resultCode = ResultCode.FAILURE,
                        data = errorText,
                        result = null
                    )
                }
            }
        )
    }

    /**
     * Never cached, and no response class or transform is set, so the callback receives the raw
     * response text.
     */
    override val isCacheable: Boolean
        get() = false
    override val responseClass: Class<Any>?
        get() = null
    override val transform: ((String) -> Any?)?
        get() = null
}
