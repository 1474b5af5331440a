package app.tracking

import app.analytics.bisdk.HttpMethod

/**
 * 请求选项
 */
data class RequestOptions(
    val method: HttpMethod = HttpMethod.POST,
    val url: String,
    val headers: Map<String, String> = emptyMap(),
    val body: Any? = null,
    val enableCompression: Boolean? = null,
    val timeout: Long? = null,
    val enableRetry: Boolean = true
)
