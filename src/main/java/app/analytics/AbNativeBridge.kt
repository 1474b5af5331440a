/*
 * Serializes a callback name and its optional parameters to JSON with Gson and passes the text to
 * BaseCommonApi.onNativeCallback.
 */
package app.analytics

import com.game.opsdk.core.api.BaseCommonApi
import com.game.opsdk.utils.log.OpLogUtil
import com.google.gson.Gson

object AbNativeBridge {
    private val gson = Gson()

    enum class AbCallbackMethod(val value: String) {
        AB_CONFIG_SUCCESS_LOADED("AbLoadSuccess")
    }

    /**
     * 发送回调
     *
     * @param method 回调方法
     * @param extraParams 回调额外参数
     */
    fun sendCallback(method: AbCallbackMethod, extraParams: Map<String, Any?>? = null) {
        try {
            // The JSON has two keys: "method", holding the enum's value such as "AbLoadSuccess",
            // and "params".
            val callbackData = mapOf<String, Any?>("method" to method.value, "params" to extraParams)
            val jsonString = gson.toJson(callbackData)
            BaseCommonApi.onNativeCallback(jsonString)
            OpLogUtil.d("ABModelTest", "已发送: ${method.value} ")
        } catch (e: Exception) {
            // Failures are logged, not rethrown.
            OpLogUtil.e("ABModelTest", "发送配置回调失败", e)
        }

    }

}
