package p.haeg.adnetwork

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

data class DashboardSection(
    val header: TextSource,
    val items: List<InfoItem>,
    val tab: SectionType
) {
    /**
     * Each item is serialised in list order, with the header text resolved against the given
     * context.
     */
    fun toJson(context: Context): JSONObject {
        return JSONObject().apply {
            put("title", header.getText(context))
            put("items", JSONArray().apply {
                items.forEach { item ->
                    put(item.toJson(context))
                }
            })
        }
    }
}
