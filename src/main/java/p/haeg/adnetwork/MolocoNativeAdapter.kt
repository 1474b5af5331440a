/*
 * Adapts a Moloco native ad to the shared adapter interface by forwarding to two sources. The
 * mediator's instance info supplies the ad unit, creative id, size and mediator SDK. The extractor
 * supplies the source name and version, and it is the only thing release acts on.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class MolocoNativeAdapter(
    private val mediatorData: AdInstanceInfo,
    private val extractor: BaseAdInfo<*>
) : DefaultAdapter() {

    override fun getAdSource(
        objectToSearch: Any?
    ): String? = extractor.getName()

    override fun onAdLoaded(data: Any?) {
    }

    fun getExtractor(): BaseAdInfo<*>? {
        return extractor
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.MOLOCO
    }

    override fun getAdUnitConfig(): AdType2? = AdType2.NATIVE_AD

    override val adUnitId: String? get() = mediatorData.adUnitId

    fun getVersion(): String? = extractor.getVersion()

    override fun getCreativeId(): String? = mediatorData.creativeId

    override val adSize: AdDimensions? get() = mediatorData.getSizeInfoOrDefault(AdFormat.NATIVE)

    override val mediatorSdk: AdSdk get() = mediatorData.mediatorSdk

    override fun clear() {
    }

    /**
     * Only release reaches the extractor; clear does nothing here.
     */
    override fun release() {
        extractor.release()
    }
}
