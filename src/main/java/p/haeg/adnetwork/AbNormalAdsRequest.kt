/*
 * Builds a JSON POST request that reports the given abnormal ads. The URL comes from two config
 * keys that have built-in defaults. The body carries app, SDK and device fields, the serialized
 * ads, and the A/B test fields only while a test is active. The response is handled by the
 * listener from createResponseListener.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.features.abnormalads.AbNormalAd
import com.mibefen.unity.mediation.AHUnityMediators
import org.json.JSONArray

internal class AbNormalAdsRequest<T>(private val abnormalAds: List<AbNormalAd>) : CallbackAdLoader<T>(null) {
    override fun buildRequest() = HttpRequest<T>(
        HttpMethod.POST,
        buildUrl(),
        buildRequestBody(),
        createResponseListener()
    ).apply {
        addHeaders(hashMapOf("Content-type" to "application/json"), false)
    }

    override fun getResponseClass(): Class<T>? = responseClass
    override fun getParser(): ((String?) -> T)? = null
    override fun isForceSend(): Boolean = false

    private fun buildUrl(): String {
        val jsonConfigReader = AppConfig.sdkConfigHolder
        val apiUrl = jsonConfigReader.getStringOrDefault("apiUrl", "//gw.sdk-gateway.example/api/")
        val abnormalEndpoint = jsonConfigReader.getStringOrDefault("abnormalEndpoint", "v2/sdkabn")
        // Only "https:" is added, and the parts are joined with no separator, so a configured
        // apiUrl must begin with "//" and end with "/".
        return "https:${apiUrl}${abnormalEndpoint}"
    }

    private fun buildRequestBody(): JsonBuilder {
        // Each ad is serialized by its own toJSON in list order; an empty list gives an empty
        // array.
        val abnormalAdsJsonArray = JSONArray(abnormalAds.map { it.toJSON() })
        val context = AppContext
        val body = JsonBuilder()

        body.put("key", context.getApiKey())
        body.put("client_ver", context.getAppVersionName())
        body.put("ua", context.getUserAgent())
        body.put("sdk_ver", "2.34.0")
        // The loadability check comes first, so apps without the Unity mediator never touch
        // AHUnityMediators and get null instead.
        body.put("u_ver", if (AdUtils.isClassLoadable("com.mibefen.unity.mediation.AHUnityMediators")) AHUnityMediators.getUnityVersion() else null)
        body.put("platform", "android-sdk")
        body.put("i_time_limit", AdSdkManager.timerTracker.toString())
        body.put("bundle_id", context.getAppPackageName())
        body.put("bundle_ver", context.getAppVersionName())
        body.put("schema_ver", "1.1.0")
        body.put("abnormal_ads", abnormalAdsJsonArray)
        var sdkTestConfig = AppConfig.abTestingConfig
        // When no test is active, the five test fields are left out of the body entirely.
        if (sdkTestConfig.isAbTestActive()) {
            body.put("sdkTestId", sdkTestConfig.getTestId())
            body.put("sdkTestGroup", sdkTestConfig.getTestGroup())
            body.put("sdkTestAgeInHours", sdkTestConfig.getTestAgeInHours())
            body.put("sdkTestStartTimestamp", sdkTestConfig.getTestStartTimestamp())
            body.put("sdkLastTimeRequest", sdkTestConfig.getLastTimeRequest())
        }
        return body
    }
}
