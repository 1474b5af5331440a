/*
 * Signs every outgoing OkHttp request and sends the signature in headers. intercept reads the body
 * as UTF-8 and draws a millisecond timestamp and a random nonce. It signs appId, timestamp, nonce
 * and body joined with no separators, then proceeds with a copy of the request that carries all
 * four values as headers. sign computes either an HMAC keyed with appSecret or a plain digest of
 * the content with appSecret appended, and returns lowercase hex.
 */
package com.game.opsdk.network.interceptor

import com.game.opsdk.utils.log.OpLogUtil
import java.security.MessageDigest
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * 请求签名拦截器
 * 对 appId + 时间戳 + 随机数 + 请求体 签名，签名结果放入请求头
 */
class SignatureInterceptor(
    private val appId: String,
    private val appSecret: String,
    private val algorithm: SignatureAlgorithm = SignatureAlgorithm.HMAC_SHA256,
    private val enableLogging: Boolean = false
) : Interceptor {

    /**
     * Each entry sets exactly one name: a MAC name selects HMAC, otherwise the digest name is
     * used.
     */
    enum class SignatureAlgorithm(val macName: String?, val digestName: String?) {
        HMAC_SHA256("HmacSHA256", null),
        HMAC_SHA1("HmacSHA1", null),
        MD5(null, "MD5")
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The body is written into a separate buffer to read it, so no body signs an empty string.
        val body = request.body?.let { requestBody ->
            Buffer().also { requestBody.writeTo(it) }.readUtf8()
        } ?: ""
        val timestamp = System.currentTimeMillis().toString()
        // A UUID without its dashes is 32 hex characters.
        val nonce = UUID.randomUUID().toString().replace("-", "")
        // With appId "a1", timestamp "1000", nonce "n" and no body, the signed text is "a11000n".
        val signature = sign("$appId$timestamp$nonce$body")
        if (enableLogging) {
            OpLogUtil.d("SignatureInterceptor", "sign ${request.url} appId=$appId timestamp=$timestamp nonce=$nonce signature=$signature")
        }
        return chain.proceed(
            request.newBuilder()
                .header(HEADER_APP_ID, appId)
                .header(HEADER_TIMESTAMP, timestamp)
                .header(HEADER_NONCE, nonce)
                .header(HEADER_SIGNATURE, signature)
                .build()
        )
    }

    fun sign(content: String): String {
        val macName = algorithm.macName
        val bytes = if (macName != null) {
            Mac.getInstance(macName).run {
                // Kotlin's toByteArray defaults to UTF-8, so the key and content bytes are UTF-8.
                init(SecretKeySpec(appSecret.toByteArray(), macName))
                doFinal(content.toByteArray())
            }
        } else {
            // For MD5 the secret is appended to the content and the whole is hashed, with no key.
            MessageDigest.getInstance(algorithm.digestName).digest((content + appSecret).toByteArray())
        }
        // Each byte becomes two lowercase hex digits, so HMAC-SHA256 gives 64 characters,
        // HMAC-SHA1 gives 40 and MD5 gives 32.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    companion object {
        const val HEADER_APP_ID = "X-App-Id"
        const val HEADER_TIMESTAMP = "X-Timestamp"
        const val HEADER_NONCE = "X-Nonce"
        const val HEADER_SIGNATURE = "X-Signature"
    }
}
