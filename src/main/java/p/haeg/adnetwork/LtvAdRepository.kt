/*
 * Saves, reads, deletes and updates LTV ad rows in the local "ltv_table" through LocalStorage,
 * with LtvAdCursorMapper converting between LtvAd objects and rows. Saving and single deletes
 * identify a row by the "iuuid" column, filled from imp_id. Reads return rows whose "lt" is not
 * zero, in ascending "lt" order, and then keep only ads that have a close or return timestamp.
 */
package p.haeg.adnetwork

import android.content.ContentValues

import com.mibefen.sdk.engine.features.ltv.LtvAd

internal object LtvAdRepository {

    @JvmStatic
    val instance: LtvAdRepository
        get() = this

    private val dataConvertorLtvAd = LtvAdCursorMapper()

    fun save(ltvAd: LtvAd) {
        val query = SqlQuery(
            "ltv_table",
            arrayOf("iuuid"),
            arrayOf(ltvAd.imp_id),
            dataConvertorLtvAd.toContentValues(ltvAd)
        )
        LocalStorage.getInstance().write(query)
    }

    fun getLtvAds(): List<LtvAd> {
        val query = SqlQuery(
            "ltv_table",
            arrayOf("lt"),
            arrayOf("0"),
            SqlQuery.Operator.NOT_EQUAL,
            SqlQuery.SortOrder.ASCENDING,
            "lt",
            null
        )

        // The filter runs in memory after the query, so a row with both ad_close_ts and
        // return_time at zero or below is never returned.
        return LocalStorage.getInstance().queryList(query, dataConvertorLtvAd)
            .filter { it.ad_close_ts > 0 || it.return_time > 0 }
    }

    /**
     * Deletes ads matching the ad_loaded_ts values of the first and last elements of the provided list.
     */
    fun deleteRange(ads: List<LtvAd>) {
        // An empty list deletes nothing, and a one-item list sends the same timestamp twice.
        if (ads.isEmpty()) return

        // Only the first and last entries are read: loaded timestamps [100, 250, 400] send 100 and
        // 400 as the two "lt" values, so the list's order decides which timestamps are used.
        val startTime = ads[0].ad_loaded_ts
        val endTime = ads[ads.size - 1].ad_loaded_ts

        val query = SqlQuery(
            "ltv_table",
            arrayOf("lt", "lt"),
            arrayOf(startTime.toString(), endTime.toString()),
            null
        )
        LocalStorage.getInstance().delete(query)
    }

    /**
     * Delete ad by imp id.
     */
    fun deleteByImpId(impId: String) {
        val query = SqlQuery(
            "ltv_table",
            arrayOf("iuuid"),
            arrayOf(impId),
            null
        )
        LocalStorage.getInstance().delete(query)
    }

    /**
     * Update return time of relevant ad.
     */
    fun updateReturnTime(returnTimestamp: Long) {
        // The new "rt" value goes only to rows where "ct" and "rt" are both "-1" and "puuid"
        // differs from the current session's uuid.
        val selection = StringBuilder().append("ct =? AND rt =? AND puuid !=?")
        val contentValues = ContentValues().apply {
            put("rt", returnTimestamp)
        }

        val query = SqlQuery(
            "ltv_table",
            selection,
            arrayOf("-1", "-1", AppContext.instance.getSessionUuid().toString()),
            contentValues,
            SqlQuery.SortOrder.DESCENDING,
            "dt",
            null
        )
        LocalStorage.getInstance().update(query)
    }
}
