/*
 * Receives AppsFlyer's conversion callbacks once AppsFlyerProvider.startAppsFlyer registers it
 * through init. On success it logs every attribute, copies media_source into the shared
 * AppsFlyerProvider.mediaSource and passes the raw map on to the AttributionManager singleton. The
 * failure and app-open callbacks only log, so dataListener hears nothing in those cases.
 */
package app.abtest

import com.appsflyer.AppsFlyerConversionListener
import com.game.opsdk.utils.log.OpLogUtil

class AppsFlyerConversionHandler : AppsFlyerConversionListener {


    override fun onConversionDataSuccess(conversionDataMap: MutableMap<String, Any?>) {
        OpLogUtil.d("AF Conversion Data: $conversionDataMap")
        for (key in conversionDataMap.keys) {
            OpLogUtil.d("Conversion attribute: $key = ${conversionDataMap[key]}")
        }

        // 获取 media_source
        if (conversionDataMap.containsKey("media_source")) {
            AppsFlyerProvider.mediaSource = conversionDataMap["media_source"] as String?
        }
        OpLogUtil.d("AppsFlyerProvider", "Parsed attribution data successfully")

        // 通知回调（直接传递原始数据）
        AttributionManager.getInstance().notifyDataReceived(conversionDataMap)
    }

    override fun onConversionDataFail(errorMessage: String?) {
        OpLogUtil.d("error getting conversion data: $errorMessage")
    }

    override fun onAppOpenAttribution(attributionData: MutableMap<String?, String?>?) {
        OpLogUtil.d("onAppOpenAttribution: This is fake call. : $attributionData")
    }

    override fun onAttributionFailure(errorMessage: String?) {
        OpLogUtil.d("error onAttributionFailure : $errorMessage")
    }

}
