/*
 * Base for requests that report results through ResultCallback2 and fall back to
 * AdContextHolder(false) when no params are given. It keeps two views of the callback: the
 * inherited, nullable callback and callback2, which falls back to a no-op. setCallback updates
 * both. The response listener reports only to the inherited callback. reportConfigFailure sends an
 * analytics event with diagnostic state for a failed config fetch.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.MibeFen

abstract class CallbackAdLoader<T>(
    params: AdContextHolder? = null,
    clazz: Class<T>? = null,
    callback: ResultCallback2<T>? = null
) : AdRequest2<T>(params ?: AdContextHolder(false), clazz, callback) {

    // Falls back to a no-op callback when none was supplied
    var callback2: ResultCallback2<T> = this.callback ?: ResultCallback2<T> { _, _, _ -> }
        /**
         * The private setter means callback2 only changes through setCallback, which also updates
         * callback.
         */
        private set

    /** True once a result has reached the callback set through [EndPointRequests]. */
    var isCompleted = false

    fun currentCallback(): ResultCallback2<T> = callback2

    /**
     * The listener calls this when the result arrives, not when the listener is made. A listener
     * created before setCallback therefore still reaches the new callback.
     */
    private fun assignedCallback(): ResultCallback2<T>? = callback

    fun getCallback(): ResultCallback2<T>? = callback

    /**
     * Creates a response listener that forwards the request result to the assigned callback,
     * if one is set.
     *
     * @return A [ResponseCallback] that handles the result.
     */
    open fun createResponseListener(): ResponseCallback<T> = object : ResponseCallback<T> {
        override fun onSuccess(rawResponse: String, url: String, response: T) {
            assignedCallback()?.onResult(ResultCode.SUCCESS, rawResponse, response)
        }

        // The url, code and message are dropped, and the callback receives only FAILURE_AND_STOP
        // with null data.
        override fun onFailure(url: String?, code: Int, message: String?) {
            assignedCallback()?.onResult(
                ResultCode.FAILURE_AND_STOP,
                null,
                null
            )
        }
    }

    fun setCallback(value: ResultCallback2<T>) {
        callback2 = value
        callback = value
    }

    fun reportConfigFailure(
        failureConfigName: String,
        configKeyExists: String,
        responseCode: Int,
        responseMessage: String?,
    ) {
        // The event is logged only while the inherited failureCount is 0 or 1 or below. For
        // example, a count of 2 returns without logging.
        if (failureCount > 1) return

        // The text holds the stored flag under configKeyExists (false if absent), foreground
        // state, init state, both stored timestamps, and the response code and message. requestId
        // is passed as the third argument.
        AnalyticsReporter.logEventWithValue(
            ErrorReason.CONFIG_FAILED,
            """
                $failureConfigName Failed, Already Have $failureConfigName? ${LocalStorage.getInstance().getBoolean(configKeyExists, false)}
                Is Application Foreground? ${AdUtils.isProcessForeground(MibeFen.getContext(), AppContext.getProcessName())}
                Is Init Done? ${
                AdSdkManager.instance.initState.toString()
            }
                BL Timestamp: ${AppConfig.blockListHolder.getString("bdTs")}
                SDK Timestamp: ${AppConfig.sdkConfigHolder.getString("config_ts")}
                with Code: $responseCode,
                message: $responseMessage
                """,
            requestId.toString()
        )
    }
}
