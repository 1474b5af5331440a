/*
 * NetworkClientImpl sends a constant's name as the HTTP verb, so PUT goes out as "PUT".
 */
package app.analytics.bisdk

/**
 * HTTP 请求方法
 */
enum class HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
