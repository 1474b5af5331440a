/*
 * Supplies the fully qualified activity class names used by one ad SDK, as a new list on each
 * call.
 */
package p.haeg.adnetwork

object IronSourceActivityList {
    fun getActivityNames(): List<String> {
        return listOf(
            "com.ironsource.sdk.controller.ControllerActivity",
            "com.ironsource.sdk.controller.OpenUrlActivity",
            "com.ironsource.sdk.controller.InterstitialActivity"
        )
    }
}
