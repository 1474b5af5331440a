/*
 * Sends stored abnormal-ad records to the server in batches. sendAbNormalAds loops on the shared
 * scope: it queries a batch from the data handler, sends it, and lets onSendResult delete the
 * batch on success or cancel the scope on failure. sendAbNormalAdsAt only passes a start time to
 * the handler's markAdsKilled.
 */
package p.haeg.adnetwork

import android.util.Pair
import com.mibefen.sdk.engine.features.abnormalads.AbNormalAd
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal object AbNormalAdsSender {
    /**
     * AbNormalAdDTO.instance is only read the first time dataHandler is accessed.
     */
    private val dataHandlerLazy = lazy { AbNormalAdDTO.instance }
    internal val dataHandler by dataHandlerLazy

    /**
     * Sends the queued abnormal ads in batches on [dispatcher] until the queue is empty,
     * the data handler reports no further batches, or a request fails.
     */
    fun sendAbNormalAds(dispatcher: CoroutineDispatcher) {
        ScopeProvider.sharedScope.launch(dispatcher) {
            var canContinue = true
            while (isActive && canContinue) {
                val data = dataHandler.queryAdsToSync()
                // An empty batch ends the loop before any request is made.
                if (data.second.isEmpty()) break
                // The pair's first value decides whether another round may follow this batch.
                canContinue = data.first
                val dtoList = data.second
                EndPointRequests.sendRequest(AbNormalAdsRequest<Any>(dtoList)) { status, _, _ ->
                    onSendResult(data, this, status)
                }
            }
        }
    }

    /**
     * Passes [startTime] to the data handler on [dispatcher].
     */
    fun sendAbNormalAdsAt(startTime: Long, dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        ScopeProvider.sharedScope.launch(dispatcher) {
            dataHandler.markAdsKilled(startTime)
        }
    }


    private fun onSendResult(
        it: Pair<Boolean, List<AbNormalAd>>,
        scope: CoroutineScope,
        requestStatus: ResultCode
    ) {
        when (requestStatus) {
            ResultCode.SUCCESS -> {
                // Only a successful send deletes the batch, so the ads stay stored after a failure
                // or any other status.
                dataHandler.deleteAds(it.second)
            }
            ResultCode.FAILURE,
            ResultCode.FAILURE_AND_STOP -> {
                // Cancelling makes the scope inactive, and the loop checks isActive before each
                // round.
                scope.cancel()
            }
            else -> {}
        }
    }
}
