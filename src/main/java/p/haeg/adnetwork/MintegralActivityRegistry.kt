/*
 * Holds six fully qualified Mintegral activity class names as plain strings, two of which share
 * the simple name MBRewardVideoActivity in different packages.
 */
package p.haeg.adnetwork

/**
 * Centralized registry for Mintegral activity class names
 */
object MintegralActivityRegistry {
    
    private val ACTIVITY_CLASSES = listOf(
        "com.mbridge.msdk.newreward.player.MBRewardVideoActivity",
        "com.mbridge.msdk.reward.player.MBRewardVideoActivity",
        "com.mbridge.msdk.interstitial.view.MBInterstitialActivity",
        "com.mbridge.msdk.activity.DomainMBCommonActivity",
        "com.mbridge.msdk.activity.MBBaseActivity",
        "com.mbridge.msdk.activity.MBCommonActivity"
    )

    /**
     * Returns the same read-only list instance on every call.
     */
    fun getActivityClasses():List<String> = ACTIVITY_CLASSES
}
