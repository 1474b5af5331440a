/*
 * Counts UAN events per key in uan_table through LocalStorage, doing all storage work on
 * Dispatchers.IO. A row is identified by five columns, whose values primaryKeySelectionArgs builds
 * from a UANData. createOrUpdateUAN reads the newest quantity for that key and writes a copy with
 * one added. fetchAllUANEvents lists rows by ascending ts, and removeUANEvents deletes using the
 * timestamps of its first and last events.
 */
package com.mibefen.sdk.engine.features.uan

import p.haeg.adnetwork.LocalStorage
import p.haeg.adnetwork.SqlQuery
import p.haeg.adnetwork.SqlQuery.Operator
import p.haeg.adnetwork.SqlQuery.SortOrder
import p.haeg.adnetwork.UanDataMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object UANDataHandler {

    /**
     * Built on first use and shared by every query here, both to map rows to UANData and to build
     * ContentValues.
     */
    private val dataConvertorUAN: UanDataMapper by lazy {
        UanDataMapper()
    }

    /**
     * Pairs by position with the values from primaryKeySelectionArgs, so both must keep this
     * column order.
     */
    internal val compositePrimaryKey = arrayOf("fr", "desc", "p_a_f", "an_ver", "an")

    private fun getExistingQuantity(uanData: UANData): Int {
        return LocalStorage.getInstance().querySingle(
            SqlQuery(
                "uan_table",
                compositePrimaryKey,
                primaryKeySelectionArgs(uanData), Operator.EQUAL,
                SortOrder.DESCENDING, "ts", 1
            ), dataConvertorUAN
        )?.quantity ?: 0
    }

    internal fun primaryKeySelectionArgs(uanData: UANData) = arrayOf(
        uanData.failureReason?.toString().orEmpty(),
        uanData.description, "${uanData.presentationAdFormat}",
        uanData.adNetworkVersion, "${uanData.adNetwork}"
    )

    suspend fun createOrUpdateUAN(uan: UANData) {
        withContext(Dispatchers.IO) {
            // A stored quantity of 3 gives a written copy with 4, and with no matching row
            // querySingle yields null, so the count starts at 1.
            uan.copy(quantity = getExistingQuantity(uan) + 1).let {
                LocalStorage.getInstance().write(
                    SqlQuery(
                        "uan_table",
                        compositePrimaryKey,
                        primaryKeySelectionArgs(it), dataConvertorUAN.toContentValues(it)
                    )
                )
            }
        }
    }

    suspend fun fetchAllUANEvents(): List<UANData> = withContext(Dispatchers.IO) {
        LocalStorage.getInstance().queryList(
            SqlQuery(
                "uan_table",
                arrayOf("ts"),
                arrayOf("0"),
                Operator.NOT_EQUAL,
                SortOrder.ASCENDING,
                "ts",
                null
            ), dataConvertorUAN
        )
    }

    suspend fun removeUANEvents(events: List<UANData>): Unit = withContext(Dispatchers.IO) {
        // Returns early on an empty list, where first() would throw NoSuchElementException.
        if (events.isEmpty()) return@withContext
        LocalStorage.getInstance().delete(
            SqlQuery(
                "uan_table",
                arrayOf("ts", "ts"),
                arrayOf(
                    events.first().timestamp.toString(),
                    events.last().timestamp.toString()
                ),
                null
            )
        )
    }
}
