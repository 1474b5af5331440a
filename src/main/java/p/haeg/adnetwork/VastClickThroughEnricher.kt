/*
 * Enriches ad context params by writing the native link URL into the VAST tag of a native video
 * asset as a ClickThrough. enrich hands EnrichmentManager, built with the given dispatcher, a
 * CONTENT task that runs addVastClickThrough on the params' content JSON. addVastClickThrough
 * edits the JSON in place and returns the same object, whether or not a tag was added.
 */
package p.haeg.adnetwork

import android.text.TextUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONException
import org.json.JSONObject

internal class VastClickThroughEnricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : EnrichmentManager(coroutineDispatcher), ParamsEnricher {

    override fun enrich(
        params: AdContextHolder,
        dataEnricherCallback: EnrichedParamsListener,
    ) {
        enrich(
            params, dataEnricherCallback,
            ContentType.CONTENT to { addVastClickThrough(params.getContentJson()) }
        )
    }

    // Inserts a ClickThrough with the native link URL into the video asset's VAST tag, if it has none
    fun addVastClickThrough(jsonData: JSONObject?): JSONObject? {
        // Every missing piece along ah_meta_data.native.link.url and native.assets, or an empty
        // url, returns the input unchanged.
        if (jsonData == null) return null
        try {
            val metaData = jsonData.optJSONObject("ah_meta_data") ?: return jsonData
            val nativeData = metaData.optJSONObject("native") ?: return jsonData
            val link = nativeData.optJSONObject("link") ?: return jsonData
            if (!link.has("url")) return jsonData
            val url = link.getString("url")
            if (TextUtils.isEmpty(url)) return jsonData
            val assets = nativeData.optJSONArray("assets") ?: return jsonData

            var vastTagContainer: JSONObject? = null
            // Only the first asset with a video key is used, even if a later one also has a VAST
            // tag.
            for (i in 0 until assets.length()) {
                val asset = assets.getJSONObject(i)
                if (asset.has("video")) {
                    vastTagContainer = asset.getJSONObject("video")
                    break
                }
            }

            if (vastTagContainer == null || !vastTagContainer.has("vasttag")) return jsonData
            val vastXml = vastTagContainer.getString("vasttag")
            // Any existing ClickThrough leaves the tag alone, so running this twice never adds a
            // second one.
            if (vastXml.contains("<ClickThrough")) return jsonData

            // CDATA lets characters such as & in the URL stand unescaped inside the XML.
            val clickThrough = "<ClickThrough><![CDATA[" + url + "]]></ClickThrough>"
            val builder = StringBuilder()
            if (vastXml.contains("</VideoClicks>")) {
                // With more than one closing VideoClicks tag, only the first one gets the
                // ClickThrough, and the rest of the text is kept as it is.
                val split = vastXml.split("</VideoClicks>", limit = 2)
                if (split.size < 2) return jsonData
                builder.append(split[0])
                builder.append(clickThrough)
                builder.append("</VideoClicks>")
                builder.append(split[1])
            } else {
                val videoClicksTag = "<VideoClicks>$clickThrough</VideoClicks>"
                // With no VideoClicks element, a new one goes right before MediaFiles, or failing
                // that right before </Linear>. For example, <Linear><MediaFiles> becomes
                // <Linear><VideoClicks><ClickThrough>…</ClickThrough></VideoClicks><MediaFiles>.
                if (vastXml.contains("<MediaFiles")) {
                    val split = vastXml.split("<MediaFiles", limit = 2)
                    if (split.size < 2) return jsonData
                    builder.append(split[0])
                    builder.append(videoClicksTag)
                    builder.append("<MediaFiles")
                    builder.append(split[1])
                } else {
                    val split = vastXml.split("</Linear>", limit = 2)
                    // With no </Linear> either, the split gives one piece and the JSON comes back
                    // without a ClickThrough.
                    if (split.size < 2) return jsonData
                    builder.append(split[0])
                    builder.append(videoClicksTag)
                    builder.append("</Linear>")
                    builder.append(split[1])
                }
            }
            // Replaces the string inside the asset object itself, so the jsonData returned below
            // carries the change.
            vastTagContainer.put("vasttag", builder.toString())
        } catch (e: JSONException) {
            // A JSONException, such as an asset that is not an object, is printed, and jsonData is
            // returned without a new tag.
            e.printStackTrace()
        }
        return jsonData
    }

}
