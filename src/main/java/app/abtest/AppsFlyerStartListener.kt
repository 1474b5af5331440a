/*
 * Handles the result of AppsFlyerLib.start for an AppsFlyerProvider. On success it marks the
 * provider started, launches an IO coroutine that reads the AppsFlyer UID into the shared
 * companion field and persists non-empty values, and then reports success to the provider's
 * listener. On error it reports the code and message, and started stays false.
 */
package app.abtest

import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.game.opsdk.utils.log.OpLogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppsFlyerStartListener(
    private val provider: AppsFlyerProvider,
    private val appsFlyerLib: AppsFlyerLib
) : AppsFlyerRequestListener {
    override fun onSuccess() {
        provider.started = true
        OpLogUtil.d("AppsFlyerProvider", "AppsFlyer started success")

        // SDK 初始化成功后，异步获取 AppsFlyer ID
        try {
            // The success callback below runs right after launch, not after the fetch. At that
            // moment appsFlyerUid may still be null, so getChannel can return the stored value or
            // an empty string.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    AppsFlyerProvider.appsFlyerUid = appsFlyerLib.getAppsFlyerUID(provider.context)
                    OpLogUtil.d("AppsFlyerProvider", "获取 AppsFlyer ID 成功: ${AppsFlyerProvider.appsFlyerUid}")

                    // 保存到 SP
                    AppsFlyerProvider.appsFlyerUid?.takeIf { it.isNotEmpty() }?.let { uid ->
                        provider.spUtils.putString("opsdk_appsflyer_id_attributionID", uid)
                        OpLogUtil.d("AppsFlyerProvider", "AppsFlyer ID 已保存到 SP")
                    }
                } catch (e: Exception) {
                    OpLogUtil.e("AppsFlyerProvider", "获取 AppsFlyer ID 失败", e)
                    // An empty string marks a failed fetch; getChannel treats it like null and
                    // falls back to the stored ID.
                    AppsFlyerProvider.appsFlyerUid = ""
                }
            }
        } catch (e: Exception) {
            OpLogUtil.e("AppsFlyerProvider", "启动获取 AppsFlyer ID 任务失败", e)
            AppsFlyerProvider.appsFlyerUid = ""
        }

        // 然后再调用 callback
        provider.callback?.onAttributionInitSuccess()
    }

    override fun onError(errorCode: Int, errorMessage: String) {
        OpLogUtil.e("AppsFlyerProvider", "AppsFlyer start failed: $errorMessage")
        provider.callback?.onAttributionInitFailed("Error code: $errorCode, Message: $errorMessage")
    }
}
