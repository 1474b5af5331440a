/*
 * Supplies fully qualified names of an ad SDK's full-screen activities and checks image mode
 * values for that SDK. Each getter joins a shared base list with a format-specific list and builds
 * a new list on every call, with the shared names first. isSupportedImageMode accepts only three
 * values, and only when the SDK's constant class can be loaded.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.AdUtils.isClassLoadable

internal object FullScreenActivityRegistry {

    private val BYTEDANCE_ACTIVITIES = listOf(
        "com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity",
        "com.bytedance.sdk.openadsdk.activity.single.TTFullScreenExpressVideoActivity",
        "com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity",
        "com.bytedance.sdk.openadsdk.activity.TTAdActivity",
        "com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity",
        "com.bytedance.sdk.openadsdk.activity.TTPlayableLandingPageActivity",
        "com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageActivity",
        "com.bytedance.sdk.openadsdk.activity.TTWebsiteActivity",
    )

    private val REWARDED_ACTIVITIES = listOf(
        "com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity",
        "com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity",
    )

    private val INTERSTITIAL_ACTIVITIES = listOf(
        "com.bytedance.sdk.openadsdk.activity.TTInterstitialActivity",
        "com.bytedance.sdk.openadsdk.activity.TTInterstitialExpressActivity",
    )

    /**
     * Example: the base list holds eight names and the rewarded list two, so this returns ten
     * names, with the base names first.
     */
    fun getRewardedActivities(): List<String> = BYTEDANCE_ACTIVITIES + REWARDED_ACTIVITIES

    fun getInterstitialActivities(): List<String> = BYTEDANCE_ACTIVITIES + INTERSTITIAL_ACTIVITIES

    fun isSupportedImageMode(imageMode: Int): Boolean {
        // If the SDK constant class cannot be loaded, every mode is rejected, including the three
        // accepted values.
        return if(isClassLoadable("com.bytedance.sdk.openadsdk.TTAdConstant")) {
            // Accepted image mode values
            when (imageMode) {
                5,
                15,
                50 -> true

                else -> false
            }
        } else {
            false
        }
    }
}
