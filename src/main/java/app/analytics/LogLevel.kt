/*
 * NetworkClientImpl turns logging on at HEADERS, so request and response bodies stay out of its
 * logs.
 */
package app.analytics

/**
 * How much LoggingInterceptor writes: nothing, the request and response lines with headers, or
 * those with the bodies too.
 */
enum class LogLevel {
    NONE,
    HEADERS,
    BODY
}
