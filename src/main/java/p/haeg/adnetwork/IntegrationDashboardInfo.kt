/*
 * Serialises a snapshot of launch count, date, device and app details, and dashboard sections into
 * a JSONObject.
 */
package p.haeg.adnetwork

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

data class IntegrationDashboardInfo(
    val mediation: com.mibefen.sdk.engine.AdSdk?,
    val launchCount: Int,
    val date: String,
    val deviceInfo: DeviceInfo2,
    val appInfo: AppInfo,
    val sections: List<DashboardSection>,
) {
    fun toJson(context: Context?): JSONObject = JSONObject().apply {
        val deviceInfoJson = JSONObject().apply {
            put("model", deviceInfo.model)
            put("system_version", deviceInfo.systemVersion)
        }

        val appInfoJson = JSONObject().apply {
            put("version", appInfo.version)
            put("build", appInfo.build)
        }

        put("launch_count", launchCount)
        put("date", date)
        put("device_info", deviceInfoJson)
        put("app_info", appInfoJson)
        // Without a context, the output has neither the sections array nor the "alsk" entry; with
        // one, "alsk" is added only for MAX mediation.
        context?.let { nonNullContext ->
            if (mediation == com.mibefen.sdk.engine.AdSdk.MAX) {
                put("alsk", MaxAdHelper.getSdkKey())
            }
            put("sections", JSONArray().apply {
                // Each section serialises itself with the same context, in list order.
                sections.forEach { put(it.toJson(nonNullContext)) }
            })
        }
    }

}
