/*
 * Returns a fixed list of fully qualified activity names. The list is built anew on each call, so
 * a caller can compare a foreground activity's class name against it without loading those
 * classes.
 */
package p.haeg.adnetwork

/**
 * Activity class names in which the Unity Ads SDK shows full-screen ads, matched by name so the SDK
 * need not be present.
 */
object ActivityClassNames {
    fun all(): List<String> {
        return listOf(
            "com.unity3d.services.ads.adunit.AdUnitActivity",
            "com.unity3d.services.ads.adunit.AdUnitTransparentActivity",
            "com.unity3d.services.ads.adunit.AdUnitSoftwareActivity",
            "com.unity3d.services.ads.adunit.AdUnitTransparentSoftwareActivity",
            "com.unity3d.ads.adplayer.FullScreenWebViewDisplay"
        )
    }
}
