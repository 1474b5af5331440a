/*
 * Maps aggregated abnormal-ad records between Android database rows and AggAbNormalAd objects.
 * fromCursor reads one row by column position, and toContentValues builds named-column values for
 * an insert or update. The two directions must stay in step: the reader depends on column order
 * and the writer depends on column names.
 */
package p.haeg.adnetwork;

import android.content.ContentValues;
import android.database.Cursor;

import com.mibefen.sdk.engine.features.abnormalads.AggAbNormalAd;

public class AbNormalAdDao extends CursorMapper<AggAbNormalAd> {

    @Override
    public AggAbNormalAd fromCursor(Cursor cursor) {
        // A null or empty cursor gives null. Otherwise the row at the cursor's current position is
        // read, so the caller must already have moved onto a row. Column 0 is not read; columns 1
        // to 9 hold the nine fields in the same order as the keys written by toContentValues.
        if (cursor == null || cursor.getCount() < 1) {
            return null;
        }
        AggAbNormalAd abNormalAd = new AggAbNormalAd();
        abNormalAd.setGUuid(cursor.getString(1));
        abNormalAd.setCid(cursor.getString(2));
        abNormalAd.setUid(cursor.getString(3));
        abNormalAd.setAdt(cursor.getInt(4));
        abNormalAd.setAdf(cursor.getInt(5));
        abNormalAd.setAdfc(cursor.getInt(6));
        abNormalAd.setNumberOfAds(cursor.getInt(7));
        abNormalAd.setPreviousSeen(cursor.getLong(8));
        abNormalAd.setLastSeen(cursor.getLong(9));
        return abNormalAd;
    }

    public ContentValues toContentValues(AggAbNormalAd data) {
        ContentValues values = new ContentValues();

        // A null record gives an empty ContentValues instead of null, so callers always get an
        // object back.
        if (data == null) {
            return values;
        }

        values.put("guuid", data.getGUuid());
        values.put("cid", data.getCid());
        values.put("uid", data.getUid());
        values.put("adt", data.getAdt());
        values.put("adf", data.getAdf());
        values.put("adfc", data.getAdfc());
        values.put("ads", data.getNumberOfAds());
        values.put("prev_seen", data.getPreviousSeen());
        values.put("last_seen", data.getLastSeen());

        return values;
    }
}
