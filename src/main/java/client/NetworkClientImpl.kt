/*
 * Sends HTTP calls through one OkHttpClient built from NetworkConfig, blocking on Dispatchers.IO
 * inside suspend functions. Every public method builds a RequestOptions and goes through execute
 * and buildRequest. The NetResult methods decide success by HTTP status and map exceptions
 * themselves. The ApiResult methods hand every response to a ResponseParser and map only
 * exceptions. A per-request timeout derives a new client from the shared one instead of changing
 * it.
 */
package client

import app.analytics.GzipRequestInterceptor
import app.analytics.GzipResponseInterceptor
import app.analytics.LogLevel
import app.analytics.LoggingInterceptor
import app.analytics.RetryInterceptor
import app.analytics.bisdk.HttpMethod
import app.tracking.NetResult
import app.tracking.RequestOptions
import com.game.opsdk.network.config.NetworkConfig
import com.game.opsdk.network.interceptor.SignatureInterceptor
import com.game.opsdk.network.request.NetworkClient
import com.game.opsdk.network.response.ApiResult
import com.game.opsdk.network.response.ResponseParser
import com.game.opsdk.utils.GsonUtil
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * 基于 OkHttp 的网络客户端实现
 * 超时、重试、压缩、日志和签名均来自 NetworkConfig
 */
class NetworkClientImpl(private val config: NetworkConfig = NetworkConfig()) : NetworkClient {

    /**
     * OkHttp runs application interceptors in the order added: the config's own first, then retry,
     * signature, gzip and logging. Network interceptors run last, around each network exchange.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
        .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
        .writeTimeout(config.writeTimeout, TimeUnit.MILLISECONDS)
        .apply {
            config.interceptors.forEach { addInterceptor(it) }
            if (config.maxRetries > 0) addInterceptor(RetryInterceptor(config.maxRetries, config.retryInterval))
            if (config.enableSignature) {
                addInterceptor(
                    SignatureInterceptor(config.appId, config.appSecret, config.signatureAlgorithm, config.enableSignatureLogging)
                )
            }
            if (config.enableCompression) {
                addInterceptor(GzipRequestInterceptor())
                addInterceptor(GzipResponseInterceptor())
            }
            if (config.enableLogging) addInterceptor(LoggingInterceptor(level = LogLevel.HEADERS))
            config.networkInterceptors.forEach { addNetworkInterceptor(it) }
        }
        .build()

    /**
     * use closes the Response after the parser returns, so the parser must read the body itself,
     * and the Response kept in the result is already closed. A non-2xx reply gives Failure with
     * text like "HTTP 404 Not Found". Any IOException, even one from the parser, gives
     * NetworkError, and other exceptions give Failure with no response.
     */
    override suspend fun <T> request(options: RequestOptions, responseParser: (Response) -> T): NetResult =
        withContext(Dispatchers.IO) {
            try {
                execute(options).use { response ->
                    if (response.isSuccessful) {
                        NetResult.Success(responseParser(response), response)
                    } else {
                        NetResult.Failure(IOException("HTTP ${response.code} ${response.message}"), response)
                    }
                }
            } catch (e: IOException) {
                NetResult.NetworkError(e)
            } catch (e: Exception) {
                NetResult.Failure(e, null)
            }
        }

    override suspend fun get(url: String, headers: Map<String, String>): NetResult =
        request(RequestOptions(method = HttpMethod.GET, url = url, headers = headers)) { it.body?.string() }

    override suspend fun postJson(url: String, json: String, headers: Map<String, String>): NetResult =
        request(RequestOptions(url = url, headers = headers, body = json)) { it.body?.string() }

    /**
     * Returns true only for a 2xx reply with no exception; the parser's value is never examined.
     */
    override suspend fun healthCheck(url: String): Boolean =
        request(RequestOptions(method = HttpMethod.GET, url = url)) { it.isSuccessful } is NetResult.Success

    override suspend fun <T> getApiResult(
        urlString: String,
        headers: Map<String, String>,
        parser: ResponseParser<T>
    ): ApiResult<T> = requestApiResult(RequestOptions(method = HttpMethod.GET, url = urlString, headers = headers), parser)

    override suspend fun <T> postJsonApiResult(
        urlString: String,
        json: String,
        headers: Map<String, String>,
        parser: ResponseParser<T>
    ): ApiResult<T> = requestApiResult(RequestOptions(url = urlString, headers = headers, body = json), parser)

    /**
     * Every status code reaches the parser, which decides success. SocketTimeoutException must be
     * caught before IOException, its superclass, or timeouts would be reported as network errors.
     */
    override suspend fun <T> requestApiResult(options: RequestOptions, parser: ResponseParser<T>): ApiResult<T> =
        withContext(Dispatchers.IO) {
            try {
                execute(options).use { parser.parse(it) }
            } catch (e: SocketTimeoutException) {
                ApiResult.timeoutError("Timeout error: ${e.message}")
            } catch (e: IOException) {
                ApiResult.networkError("Network error: ${e.message}")
            } catch (e: Exception) {
                ApiResult.unknownError("Unknown error: ${e.message}")
            }
        }

    private fun execute(options: RequestOptions): Response {
        // With a timeout, a derived client that shares the base client's pool and dispatcher gets
        // a callTimeout covering the whole call; the shared client is left unchanged.
        val client = options.timeout?.let { okHttpClient.newBuilder().callTimeout(it, TimeUnit.MILLISECONDS).build() } ?: okHttpClient
        return client.newCall(buildRequest(options)).execute()
    }

    private fun buildRequest(options: RequestOptions): Request {
        val builder = Request.Builder().url(options.url)
        options.headers.forEach { (name, value) -> builder.header(name, value) }
        val body = when (val content = options.body) {
            // OkHttp rejects POST and PUT without a body, so a missing body becomes an empty one
            // except for GET. Strings are sent as they are, other objects go through Gson, and all
            // are sent as JSON.
            null -> if (options.method == HttpMethod.GET) null else ""
            is String -> content
            else -> GsonUtil.gson.toJson(content)
        }
        builder.method(options.method.name, body?.toRequestBody(JSON))
        return builder.build()
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
