/*
 * A stateless singleton over LocalStorage. shouldSendSample reads the stored row for an ad's key
 * and compares its time with now. saveOrUpdateSample writes a fresh row under the same key. Both
 * build that key with keyQuery, so reads and writes use the same columns and values.
 */
package com.mibefen.sdk.engine.features.samplead

import p.haeg.adnetwork.AdContextHolder
import p.haeg.adnetwork.LocalStorage
import p.haeg.adnetwork.MibeFenLog
import p.haeg.adnetwork.SampleAdMapper
import p.haeg.adnetwork.SqlQuery
import java.util.concurrent.TimeUnit

/**
 * Keeps which creatives were sampled, in "sample_table" keyed by creative id, network and format, so
 * that one creative is sampled at most once a day.
 */
object SampleAdDataHandler {

    private const val TABLE = "sample_table"
    private val resampleAfterMs = TimeUnit.DAYS.toMillis(1)
    private val mapper = SampleAdMapper()

    @JvmStatic
    fun getInstance(): SampleAdDataHandler = this

    /** True when the ad's creative has no sample yet, or its last one is older than a day. */
    fun shouldSendSample(params: AdContextHolder?): Boolean {
        if (params == null) return false
        return try {
            val stored = LocalStorage.getInstance().querySingle(keyQuery(params, null), mapper)
            // The day counts inclusively: a sample taken exactly 24 hours ago passes, while one
            // from 23 hours ago does not.
            stored == null || System.currentTimeMillis() - stored.sampleTimestamp >= resampleAfterMs
        } catch (e: Exception) {
            MibeFenLog.ignore(e)
            // Any storage error answers false, so a failing database stops samples rather than
            // repeating them.
            false
        }
    }

    /** Stores the ad's creative as sampled now, replacing the row of an earlier sample. */
    fun saveOrUpdateSample(params: AdContextHolder?) {
        if (params == null) return
        val sample = SampleAd().apply {
            creativeId = params.getCreativeId()
            adNetwork = params.adNetwork?.id ?: -1
            adFormat = params.adFormat?.id ?: -1
            presentationAdFormat = params.parentAdFormat?.id ?: -1
            adFormatClass = params.adFormatCounter?.typeId ?: -1
            sampleTimestamp = System.currentTimeMillis()
        }
        try {
            LocalStorage.getInstance().write(keyQuery(params, mapper.toContentValues(sample)))
        } catch (e: Exception) {
            MibeFenLog.ignore(e)
        }
    }

    /**
     * Columns and values pair by position: creative id, network id and format id, with "-1" for a
     * missing network or format. The parent format and the format class are not part of the key,
     * so they don't make a separate row.
     */
    private fun keyQuery(params: AdContextHolder, values: android.content.ContentValues?) = SqlQuery(
        TABLE,
        arrayOf("cid", "adnid", "adf"),
        arrayOf(params.getCreativeId(), (params.adNetwork?.id ?: -1).toString(), (params.adFormat?.id ?: -1).toString()),
        values
    )
}
