/*
 * Callable that passes a load result, along with the captured lists, ad data, activity, listener
 * and type, to AdRequestDispatcher.onWaterfallLoadResult.
 */
package com.game.opsdk.ad.dispatcher

import android.app.Activity
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.model.OPAdData
import com.game.opsdk.ad.proxy.BaseProxyListener

class WaterfallLoadResultCallback(val list: List<*>, val data: OPAdData, val activity: Activity, val secondList: List<*>, val listener: BaseProxyListener, val type: AdType) : (Any?) -> Any? {
    /**
     * A null or non-Boolean result throws on the cast.
     */
    override fun invoke(result: Any?): Any? { return AdRequestDispatcher.onWaterfallLoadResult(list, data, activity, secondList, listener, type, result as Boolean) }
}
