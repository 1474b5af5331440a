package p.haeg.adnetwork

import com.mibefen.sdk.engine.features.abnormalads.AbNormalAd
import com.mibefen.unity.mediation.AHUnityMediators
import org.json.JSONArray

internal class AbNormalAdsRequest<T>(private val abnormalAds: List<AbNormalAd>) : CallbackAdLoader<T>(null) {
    override fun buildRequest() = HttpRequest<T>(
        HttpMethod.POST,
        buildUrl(),
        buildRequestBody(),
        getRequestOptions()
    ).apply {
        // The body is JSON, so the content type is set explicitly.
        addHeaders(hashMapOf("Content-type" to "application/json"), false)
    }

    override fun getResponseClass(): Class<T> = responseClass
    override fun getParser(): ((String?) -> T)? = null
    override fun isForceSend(): Boolean = false

    private fun buildUrl(): String {
        val jsonConfigReader = AppConfig.getJsonConfigReader()
        val apiUrl = jsonConfigReader.getStringOrDefault("apiUrl", "//gw.sdk-gateway.example/api/")
        val abnormalEndpoint = jsonConfigReader.getStringOrDefault("abnormalEndpoint", "v2/sdkabn")
        // The configured base URL has no scheme, so "https:" is prefixed; apiUrl must end with a
        // slash before the endpoint is appended.
        return "https:${apiUrl}${abnormalEndpoint}"
    }

    private fun buildRequestBody(): JsonBuilder {
        val abnormalAdsJsonArray = JSONArray(abnormalAds.map { it.toJSON() })
        val context = AppContext
        val body = JsonBuilder(includeNulls = true)

        body.put("key", context.key)
        body.put("client_ver", context.getClientVersion())
        body.put("ua", context.userAgent)
        body.put("sdk_ver", "2.34.0")
        // The Unity version is read only when the mediator class can be loaded, otherwise null is
        // sent; includeNulls keeps the key present.
        body.put("u_ver", if (AdUtils.isClassLoadable("com.mibefen.unity.mediation.AHUnityMediators")) AHUnityMediators.getUnityVersion() else null)
        body.put("platform", "android-sdk")
        body.put("i_time_limit", AdSdkManager.getTimerTracker().toString())
        body.put("bundle_id", context.getBundleId())
        // bundle_ver carries the same client version as client_ver.
        body.put("bundle_ver", context.getClientVersion())
        body.put("schema_ver", "1.1.0")
        body.putList("abnormal_ads", abnormalAds)
        var sdkTestConfig = AppConfig.getSdkTestConfig()
        // Test fields are added only when a test config exists and is enabled; a null config skips
        // them.
        if (sdkTestConfig?.isTestEnabled() == true) {
            body.put("sdkTestId", sdkTestConfig.getTestId())
            body.put("sdkTestGroup", sdkTestConfig.getTestGroup())
            body.put("sdkTestAgeInHours", sdkTestConfig.getTestAgeInHours())
            body.put("sdkTestStartTimestamp", sdkTestConfig.getTestStartTimestamp())
            body.put("sdkLastTimeRequest", sdkTestConfig.getLastTimeRequest())
        }
        return body
    }
}
