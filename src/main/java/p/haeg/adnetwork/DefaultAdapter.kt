/*
 * Supplies a base MediatedAd whose members are no-ops or fixed defaults, so a subclass overrides
 * only what its network supports: by default an adapter reports UNKNOWN types and is ready and
 * valid, but it cannot show and exposes no ids, container or filter data.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup
import com.mibefen.sdk.engine.adformat.AdDataType

abstract class DefaultAdapter : MediatedAd {

    open fun getAdType(): AdMediaType = AdMediaType.UNKNOWN

    open fun getDataType(): AdDataType = AdDataType.UNKNOWN

    override fun attachActivity(activity: Activity?) {
    }

    override fun setTag(tag: String?) {
    }

    open fun canShow(params: AdContextHolder?): Boolean = false

    open fun getAdId(): String? = null

    override fun isReady(): Boolean = true

    open fun getContainer(): ViewGroup? = null

    override fun getPlacementId(): String? = null

    open fun clear() {
    }

    override fun release() {
    }

    override fun destroy() {
    }

    override fun getCreativeId(): String? = null

    override fun getFilterData(): AdFilterData? = null

    open fun isValid(): Boolean {
        return true
    }

}
