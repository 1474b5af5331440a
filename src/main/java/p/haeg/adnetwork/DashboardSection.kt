/*
 * Describes one titled section of info items and serializes it to JSON, resolving the title and
 * each item's text with the given context; items keep their list order and the section type is not
 * written.
 */
package p.haeg.adnetwork

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

data class DashboardSection(
    val title: TextSource,
    val data: List<InfoItem>,
    val sectionType: SectionType
) {
    fun toJson(context: Context): JSONObject {
        return JSONObject().apply {
            put("title", title.getText(context))
            put("items", JSONArray().apply {
                data.forEach { item ->
                    put(item.toJson(context))
                }
            })
        }
    }
}
