/*
 * Lists the fully qualified activity class names of one ad SDK and gathers them into a single list
 * so callers can match activity names against it.
 */
package p.haeg.adnetwork

internal object FyberActivities {

    /**
     * The constants are compile-time values inlined here, so the list sees them even though they
     * are declared below it.
     */
    val fyberActivities: List<String> = listOf(
        INNER_ACTIVE_BROWSER_ACTIVITY,
        FULL_SCREEN_AD_ACTIVITY,
        RICH_MEDIA_ACTIVITY,
        BASE_ACTIVITY,
        INTERNAL_STORE_PAGE,
        REPORT_AD_ACTIVITY,
    )

    const val INNER_ACTIVE_BROWSER_ACTIVITY =
        "com.fyber.inneractive.sdk.activities.InneractiveInternalBrowserActivity"
    const val FULL_SCREEN_AD_ACTIVITY =
        "com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"
    const val RICH_MEDIA_ACTIVITY =
        "com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore"
    const val BASE_ACTIVITY = "com.fyber.inneractive.sdk.activities.InneractiveBaseActivity"
    const val INTERNAL_STORE_PAGE = "com.fyber.inneractive.sdk.activities.InternalStoreWebpageActivity"
    const val REPORT_AD_ACTIVITY = "com.fyber.inneractive.sdk.activities.FyberReportAdActivity"
}
