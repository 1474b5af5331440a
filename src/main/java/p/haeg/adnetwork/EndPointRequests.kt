@file:JvmName("EndPointRequests")

package p.haeg.adnetwork

/**
 * An explicit callback overrides the loader's own callback; the loader is queued, not run inline.
 */
@Throws(Exception::class)
fun <T> request(
    endPoint: CallbackAdLoader<T>,
    callback: ResultCallback2<T>? = null
) {
    val resultCallback = callback ?: endPoint.callback
    endPoint.setCallback { result, message, data ->
        resultCallback?.onResult(result, message, data)
    }
    AdRequestQueue.getInstance().enqueueLoader(endPoint)
}
