/*
 * Holds the upload endpoint and a signing network API; a baseUrl without "://" is given an https
 * scheme before the event upload path is appended.
 */
package analytics.upload

import com.game.opsdk.network.api.OPNetworkApi
import com.game.opsdk.network.config.NetworkConfig

class UploadClient(
    baseUrl: String,
    apiKey: String,
    appSecret: String,
    isDebug: Boolean,
) : EventListener {

    // 服务器地址
    val url = (if ("://" in baseUrl) baseUrl else "https://$baseUrl") + "/stats/v1/event/upload"

    /**
     * Timeouts are in milliseconds; signature logging follows isDebug, while request logging is
     * always on.
     */
    val api = OPNetworkApi.createWithSignature(
        NetworkConfig(
            connectTimeout = 10_000L,
            readTimeout = 15_000L,
            writeTimeout = 10_000L,
            enableLogging = true,
            enableSignature = true,
            enableSignatureLogging = isDebug,
            appId = apiKey,
            appSecret = appSecret,
        )
    )

}
