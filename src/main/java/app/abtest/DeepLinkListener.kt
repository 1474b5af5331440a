/*
 * Logs each AppsFlyer deep-link result whole under the tag AppsFlyerProvider, not this class's
 * name; nothing else is done with it.
 */
package app.abtest

import com.appsflyer.deeplink.DeepLinkResult
import com.game.opsdk.utils.log.OpLogUtil

/**
 * AppsFlyer 深度链接回调：只记录日志
 */
class DeepLinkListener : com.appsflyer.deeplink.DeepLinkListener {
    override fun onDeepLinking(result: DeepLinkResult) {
        OpLogUtil.d("AppsFlyerProvider", "Deep link received: $result")
    }
}
