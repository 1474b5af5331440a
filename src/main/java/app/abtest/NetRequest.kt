/*
 * Sends one GET request through the given network client with the stored URL and headers, and
 * turns the response body into a string.
 */
package app.abtest

import app.analytics.bisdk.HttpMethod
import app.tracking.RequestOptions as RequestData
import com.game.opsdk.network.request.NetworkClient as NetClient

internal class NetRequest(
    private val url: String,
    private val headers: Map<String, String>,
    private val client: NetClient
) {
    suspend fun execute() =
        client.request(
            options = RequestData(
                method = HttpMethod.GET,
                url = url,
                headers = headers
            ),
            responseParser = { response ->
                response.body?.string() ?: ""
            }
        )
}
