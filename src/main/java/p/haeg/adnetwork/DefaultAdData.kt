package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.engine.adformat.AdDataType

/**
 * Base with permissive defaults: always ready and available, with an unknown type and status, and
 * params checks that always fail.
 */
abstract class DefaultAdData : AdAdapter2 {

    override fun getDataType(): AdDataType = AdDataType.UNKNOWN

    override fun getFilterData(): AdFilterData? = null

    override fun isReady(): Boolean = true

    override fun isAvailable(): Boolean = true

    override fun getResultStatus(): CreativeType = CreativeType.UNKNOWN

    override fun checkParams(params: AdContextHolder?): Boolean = false


    override fun setTag(tag: String?) {}

    override fun attachActivity(activity: Activity?) {}

    override fun release() {}

}
