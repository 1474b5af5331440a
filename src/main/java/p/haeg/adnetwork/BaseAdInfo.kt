package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType

abstract class BaseAdInfo<T>: AdViewWrapper2<T> {

    abstract fun getName(): String?

    open fun getVersion(): String? = null

    open fun getNetworkInfo(): AdFilterData? = null

    open fun getRefIds(): ScarBiddingRedirectData? = null

    /**
     * Default ignores the tag; subclasses that track tags override it.
     */
    open fun setTag(tag: String?) { return }

    open fun getRefData(): AdType2? = null

    open fun getBundleId(): String? = null

    open fun getViewId(adView: Any?): String? = null

    /**
     * Default returns an empty string, not null, when no tag is searched for.
     */
    open fun findTagIn(objectToSearchIn: Any?): String? { return "" }

    open fun getSdkVersion(): String? = null

    /**
     * Defaults to UNKNOWN rather than null when the format is not known.
     */
    open fun getFormat(): CreativeType? {
        return CreativeType.UNKNOWN
    }

    abstract fun release()

    /** Called when the wrapped ad records an impression; extractors that track it override this. */
    open fun recordImpression() {}

    /** Reloads what the extractor reads from the engine's config. */
    open fun refresh() {}

    open fun getAdDataType(): AdDataType? = AdDataType.UNKNOWN

    /**
     * Called once the data is found and the ad is set on its params; none by default.
     */
    open fun init() {}

}
