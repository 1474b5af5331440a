package app.abtest

import app.analytics.bisdk.HttpMethod
import app.tracking.RequestData

internal class NetRequest(
    private val url: String,
    private val headers: Map<String, String>,
    private val client: NetClient
) {
    /**
     * Issues a GET and returns the body text; a missing body gives an empty string, not null.
     */
    suspend fun execute() =
        client.request(
            request = RequestData(
                method = HttpMethod.GET,
                url = url,
                headers = headers
            ),
            parseResponse = { response ->
                response.body?.string() ?: ""
            }
        )
}
