/*
 * Converts SampleAd objects to and from database rows: fromCursor reads columns by fixed position
 * from the cursor's current row, and toContentValues writes the same six fields under short column
 * keys.
 */
package p.haeg.adnetwork;

import android.content.ContentValues;
import android.database.Cursor;

import com.mibefen.sdk.engine.features.samplead.SampleAd;

public class SampleAdMapper extends CursorMapper<SampleAd> {

    @Override
    public SampleAd fromCursor(Cursor cursor) {
        SampleAd sampleAd = null;
        if (cursor != null) {
            // An empty result gives null, as does a null cursor; the cursor is not moved, so the
            // caller must position it on a row first.
            if (cursor.getCount() < 1) {
                return null;
            }
            sampleAd = new SampleAd();
            // Column 0 is skipped; indexes 1 to 6 must match the table's column order, which the
            // keys in toContentValues do not enforce.
            sampleAd.setCreativeId(cursor.getString(1));
            sampleAd.setAdNetwork(cursor.getInt(2));
            sampleAd.setAdFormat(cursor.getInt(3));
            sampleAd.setPresentationAdFormat(cursor.getInt(4));
            sampleAd.setAdFormatClass(cursor.getInt(5));
            sampleAd.setSampleTimestamp(cursor.getLong(6));
        }
        return sampleAd;
    }

    public ContentValues toContentValues(SampleAd sampleAd) {
        ContentValues contentValues = new ContentValues();
        if (sampleAd == null) {
            // A null ad yields empty values rather than null.
            return contentValues;
        }
        contentValues.put("cid", sampleAd.getCreativeId());
        contentValues.put("adnid", sampleAd.getAdNetwork());
        contentValues.put("adf", sampleAd.getAdFormat());
        contentValues.put("adfp", sampleAd.getPresentationAdFormat());
        contentValues.put("adfc", sampleAd.getAdFormatClass());
        contentValues.put("sample_time", sampleAd.getSampleTimestamp());
        return contentValues;
    }
}
