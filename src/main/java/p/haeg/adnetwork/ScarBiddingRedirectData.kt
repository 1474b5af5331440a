package p.haeg.adnetwork

/**
 * Holds the state of the latest SCAR redirect encountered in a Unity creative payload.
 *
 * The data stays pending until it is consumed once through [consumePending].
 */
data class ScarBiddingRedirectData(
    /** Provider-specific adapter/network name extracted from the SCAR `hbMeta` field. */
    val adapterName: String? = null,

    /** Raw creative content returned by the redirect, if available. */
    var rawTag: String? = null,
) {
    /** Indicates whether this data has been observed but not yet consumed. */
    var pending: Boolean = true

    /** Returns `true` when the redirect produced a non-blank creative payload. */
    fun hasRawTag(): Boolean = !rawTag.isNullOrBlank()

    /**
     * Mark this redirect payload as consumed.
     *
     * @return `true` if the data was pending prior to consumption; `false` otherwise.
     */
    fun consumePending(): Boolean = pending.also { value ->
        if (value) pending = false
    }

    /** Drops the raw creative kept by the redirect. */
    fun clearRawTag() {
        rawTag = null
    }
}
