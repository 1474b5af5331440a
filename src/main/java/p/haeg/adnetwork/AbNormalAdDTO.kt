/*
 * Every operation sends a SqlQuery on the same table to LocalStorage.getInstance, and the cursor
 * mapper converts rows to and from AbNormalAd. save writes rows keyed by the ad's imp_id,
 * markAdsKilled flags rows left over from other sessions, queryAdsToSync reads them in batches,
 * and deleteAds removes them by imp_id.
 */
package p.haeg.adnetwork

import android.content.ContentValues
import android.util.Pair
import com.mibefen.sdk.engine.features.abnormalads.AbNormalAd

/**
 * Keeps the abnormal-ads records in "abn_table", keyed by "iuuid": an ad's record is written while
 * it shows, and the killed or blocked ones wait there until a report carries them.
 */
internal object AbNormalAdDTO {

    @JvmStatic
    val instance: AbNormalAdDTO
        get() = this

    private const val TABLE = "abn_table"
    private const val BATCH_SIZE = 50
    private val mapper = AbNormalAdCursorMapper()

    fun save(abNormalAd: AbNormalAd) {
        // The row is keyed on the ad's imp_id through the "iuuid" column, the same key that delete
        // uses.
        LocalStorage.getInstance().write(
            SqlQuery(TABLE, arrayOf("iuuid"), arrayOf(abNormalAd.imp_id), mapper.toContentValues(abNormalAd))
        )
    }

    fun delete(impId: String?) {
        LocalStorage.getInstance().delete(SqlQuery(TABLE, arrayOf("iuuid"), arrayOf(impId), null))
    }

    /**
     * The oldest killed or blocked ads, one batch of them; first tells whether more are waiting.
     */
    fun queryAdsToSync(): Pair<Boolean, List<AbNormalAd>> {
        // Asks for one row more than BATCH_SIZE, so getting 51 rows means more are waiting, and
        // only the first 50, oldest by "dt", are returned.
        val ads = LocalStorage.getInstance().queryList(
            SqlQuery(
                TABLE, StringBuilder("killed =? OR blocked =?"), arrayOf("1", "1"), null,
                SqlQuery.SortOrder.ASCENDING, "dt", BATCH_SIZE + 1
            ), mapper
        )
        return Pair(ads.size > BATCH_SIZE, ads.take(BATCH_SIZE))
    }

    /**
     * Ads of an earlier process that were neither closed nor blocked ended with the app: they are
     * marked killed, returning at [startTime].
     */
    fun markAdsKilled(startTime: Long) {
        val values = ContentValues().apply {
            put("killed", true)
            put("rt", startTime)
        }
        // The puuid check limits the update to rows written under another session uuid, so ads of
        // the running session are never marked killed.
        LocalStorage.getInstance().update(
            SqlQuery(
                TABLE, StringBuilder("closed =? AND blocked =? AND killed =? AND puuid !=?"),
                arrayOf("0", "0", "0", AppContext.getSessionUuid().toString()), values, null, "dt", null
            )
        )
    }

    /**
     * Deletes ad by ad, so each entry costs its own storage call.
     */
    fun deleteAds(ads: List<AbNormalAd>) {
        ads.forEach { delete(it.imp_id) }
    }
}
