/*
 * Gives AdAdapter2 neutral defaults, so subclasses override only what they need: unknown type and
 * status, always ready, params rejected, and no-op hooks.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.engine.adformat.AdDataType

abstract class DefaultAdData : AdAdapter2 {

    open fun getDataType(): AdDataType = AdDataType.UNKNOWN

    override fun getFilterData(): AdFilterData? = null

    override fun isReady(): Boolean = true

    open fun isAvailable(): Boolean = true

    open fun getResultStatus(): CreativeType = CreativeType.UNKNOWN

    open fun checkParams(params: AdContextHolder?): Boolean = false


    override fun setTag(tag: String?) {}

    override fun attachActivity(activity: Activity?) {}

    override fun release() {}

}
