/*
 * Keeps a bounded list of polling durations and reports their average. The list round-trips
 * through JSON under key "polling_durations", written by toJSON and read by the companion parser.
 */
package p.haeg.adnetwork

import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

data class DynamicPollerStats(
    private val polling_durations: MutableList<Long> = mutableListOf()
) : JsonConvertible {

    /**
     * Each add drops at most one oldest entry once the size exceeds statsMax. For example, with
     * statsMax 3 and entries 10, 20, 30, adding 40 leaves 20, 30, 40.
     */
    fun addDuration(duration: Long) {
        polling_durations.add(duration)
        if (polling_durations.size > AdSdkManager2.getDefaultInstance().statsMax) {
            polling_durations.removeFirst()
        }
    }

    /**
     * The mean is truncated toward zero: 10, 20, 25 average 18.33 and return 18. An empty list
     * returns default.
     */
    fun getPollingDuration(default : Long) : Long {
        return if (polling_durations.isEmpty()) default
        else polling_durations.average().toLong()
    }

    override fun toJSON(): JsonBuilder {
        return JsonBuilder()
            .putLongList("polling_durations", polling_durations)
    }


    companion object : JsonParsable<DynamicPollerStats> {

        @JvmStatic
        override fun fromJSONObject(jsonObject: JSONObject?): DynamicPollerStats {
            var stats = DynamicPollerStats()
            // A null object or a missing array yields empty stats. Reading stops at the first
            // entry that getLong cannot parse.
            jsonObject?.optJSONArray("polling_durations")?.let { jsonArray ->
                val durations = mutableListOf<Long>()
                try {
                    (0 until jsonArray.length()).forEach { i ->
                        durations.add(jsonArray.getLong(i))
                    }
                }
                catch (ex : JSONException) {
                    // keeps the durations read before the first malformed entry
                }
                stats = DynamicPollerStats(durations)
            }
            return stats
        }
    }
}
