/*
 * Builds the four signing headers for a body that is already text: the app ID, a millisecond
 * timestamp, a 32-character hex nonce and a signature. The signature covers appId, timestamp,
 * nonce and body joined in that order. Without an analytics config, the app ID and secret are
 * empty strings rather than an error.
 */
package app.tracking

import com.game.opsdk.core.config.BaseConfigManager
import com.game.opsdk.network.interceptor.SignatureInterceptor
import java.util.UUID

/**
 * 为已序列化的请求体生成签名请求头，签名方式与 SignatureInterceptor 相同，凭据取自 assets 配置
 */
object SignatureHeaderProvider {
    fun buildHeaders(body: String): Map<String, String> {
        val config = BaseConfigManager.getAnalyticsWithApp()
        val appId = config?.releaseProductId ?: ""
        val timestamp = System.currentTimeMillis().toString()
        val nonce = UUID.randomUUID().toString().replace("-", "")
        val signature = SignatureInterceptor(appId, config?.appSecret ?: "").sign("$appId$timestamp$nonce$body")
        return mapOf(
            SignatureInterceptor.HEADER_APP_ID to appId,
            SignatureInterceptor.HEADER_TIMESTAMP to timestamp,
            SignatureInterceptor.HEADER_NONCE to nonce,
            SignatureInterceptor.HEADER_SIGNATURE to signature
        )
    }
}
