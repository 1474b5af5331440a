package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType

/**
 * Base with permissive defaults: always ready and available, with an unknown type and status, and
 * params checks that always fail.
 */
abstract class DefaultAdData : AdAdapter2 {

    override fun getDataType(): AdDataType = AdDataType.UNKNOWN

    override fun getMetadata(): AdFilterData? = null

    override fun isReady(): Boolean = true

    override fun isAvailable(): Boolean = true

    override fun getResultStatus(): CreativeType = CreativeType.UNKNOWN

    override fun checkParams(params: AdContextHolder?): Boolean = false


    override fun setTag(tag: String?) {}

}
