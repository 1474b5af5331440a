/*
 * Converts UANData records to and from database rows. fromCursor reads the current row by column
 * position 0–13, and toContentValues writes by column name in the same field order. mediation and
 * adNetwork are stored as text and parsed back to ints. The three flags are stored as booleans and
 * read back as ints compared with 1.
 */
package p.haeg.adnetwork

import android.content.ContentValues
import android.database.Cursor
import com.mibefen.sdk.engine.features.uan.UANData
import com.mibefen.sdk.engine.features.uan.UANFailureReason

class UanDataMapper : CursorMapper<UANData>() {
    override fun fromCursor(cursor: Cursor?): UANData? {
        // Reads whatever row the cursor currently points to and never moves the cursor. A null or
        // empty cursor yields null.
        if (cursor != null && cursor.count >= 1) {

            val failureReason = cursor.getString(0)
            val mediation = cursor.getString(1)
            val mediationVersion = cursor.getString(2)
            val adNetwork = cursor.getString(3)
            val adNetworkVersion = cursor.getString(4)
            val description = cursor.getString(5)
            val ahSdkSupportRange = cursor.getString(6)
            // Only the integer 1 counts as true, so 0 or any other value gives false.
            val isFreshInstall = cursor.getInt(7) == 1
            val isInitDone = cursor.getInt(8) == 1
            val isConfigLoaded = cursor.getInt(9) == 1
            val quantity = cursor.getInt(10)
            val adFormat = cursor.getInt(11)
            val presentationAdFormat = cursor.getInt(12)
            val timestamp = cursor.getLong(13)

            // Mediation or ad network text that isn't numeric becomes -1. For example, "abc" maps
            // to -1, while "3" maps to 3.
            return UANData(
                failureReason = UANFailureReason.findByName(failureReason),
                mediation = mediation.toIntOrNull() ?: -1,
                mediationVersion = mediationVersion,
                adNetwork = adNetwork.toIntOrNull() ?: -1,
                adNetworkVersion = adNetworkVersion,
                description = description,
                ahSDKSupportRange = ahSdkSupportRange,
                isFreshInstall = isFreshInstall,
                isInitDone = isInitDone,
                isConfigLoaded = isConfigLoaded,
                quantity = quantity,
                adFormat = adFormat,
                presentationAdFormat = presentationAdFormat,
                timestamp = timestamp
            )
        }
        return null
    }

    override fun toContentValues(entry: UANData?): ContentValues {
        val values = ContentValues()
        // A null entry gives an empty ContentValues rather than an error.
        if (entry != null) {
            // A null failure reason is stored as an empty string.
            values.put("fr", entry.failureReason?.toString() ?: "")
            values.put("me", entry.mediation.toString())
            values.put("me_ver", entry.mediationVersion)
            values.put("an", entry.adNetwork.toString())
            values.put("an_ver", entry.adNetworkVersion)
            values.put("desc", entry.description)
            values.put("ah_sr", entry.ahSDKSupportRange)
            // ContentValues keeps these as Boolean, and SQLite stores them as 1 or 0, which
            // fromCursor compares with 1.
            values.put("i_f", entry.isFreshInstall)
            values.put("i_d", entry.isInitDone)
            values.put("c_l", entry.isConfigLoaded)
            values.put("q", entry.quantity)
            values.put("a_f", entry.adFormat)
            values.put("p_a_f", entry.presentationAdFormat)
            values.put("ts", entry.timestamp)
        }
        return values
    }
}
