/*
 * Maps abnormal-ad records between an Android database cursor and AbNormalAd objects. fromCursor
 * reads the cursor's current row by fixed column position, while toContentValues writes the fields
 * under named keys, so the two depend on the same table layout. Set and list fields travel as JSON
 * array text: toContentValues encodes them with JSONArray, and fromCursor decodes them with
 * JsonExtensions.
 */
package p.haeg.adnetwork;

import android.content.ContentValues;
import android.database.Cursor;

import com.mibefen.sdk.engine.features.abnormalads.AbNormalAd;

import org.json.JSONArray;

public class AbNormalAdCursorMapper extends CursorMapper<AbNormalAd> {
    @Override
    public AbNormalAd fromCursor(Cursor cursor) {
        // This only checks that the cursor has rows. The caller must already have moved it onto
        // the row to read, because the positioned getters below are called directly. A null or
        // empty cursor yields null.
        if (cursor != null && cursor.getCount() >= 1) {
            AbNormalAd abNormalAd = new AbNormalAd();
            // Column 0 is not read. Fields start at index 1, and index 14 is read later inside the
            // try block.
            abNormalAd.setPimp_id(cursor.getString(1));
            abNormalAd.setImp_id(cursor.getString(2));
            abNormalAd.setCreative_id(cursor.getString(3));
            abNormalAd.setUnit_id(cursor.getString(4));
            abNormalAd.setAd_type(cursor.getInt(5));
            abNormalAd.setAd_format(cursor.getInt(6));
            abNormalAd.setAd_format_class(cursor.getInt(7));
            abNormalAd.setAd_network(cursor.getInt(8));
            abNormalAd.setAd_network_ver(cursor.getString(9));
            // Flags are stored as integers. Only exactly 1 reads as true, so 0 or any other value,
            // such as 2, reads as false.
            abNormalAd.setClicked(cursor.getInt(10) == 1);
            abNormalAd.setClosed(cursor.getInt(11) == 1);
            abNormalAd.setKilled(cursor.getInt(12) == 1);
            abNormalAd.setBlocked(cursor.getInt(13) == 1);
            abNormalAd.setClicks(cursor.getInt(15));
            abNormalAd.setVideo_duration(cursor.getLong(16));
            abNormalAd.setDisplay_time(cursor.getLong(17));
            abNormalAd.setEnd_time(cursor.getLong(18));
            abNormalAd.setReturn_time(cursor.getLong(19));
            abNormalAd.setBlock_time(cursor.getLong(20));
            abNormalAd.setSession_seconds(cursor.getInt(21));
            abNormalAd.setNumber_of_ads_in_session(cursor.getInt(22));
            // These reads are grouped so that a malformed JSON column or a missing trailing column
            // does not discard the fields already set above. The partly filled object is still
            // returned.
            try {
                abNormalAd.setBlocked_triggers(JsonExtensions.toIntSet(cursor.getString(14)));
                abNormalAd.setClicks_timestamp(JsonExtensions.toLongList(cursor.getString(23)));
                abNormalAd.setNumber_of_seen(cursor.getInt(24));
                abNormalAd.setLast_seen(cursor.getLong(25));
            } catch (Exception ex) {
                // leave the remaining fields unset
            }
            return abNormalAd;
        }
        return null;
    }

    public ContentValues toContentValues(AbNormalAd abNormalAd) {
        final ContentValues values = new ContentValues();
        // A null ad gives an empty ContentValues rather than null, so the result can always be
        // passed on.
        if (abNormalAd == null) {
            return values;
        }
        values.put("puuid", abNormalAd.getPimp_id());
        values.put("iuuid", abNormalAd.getImp_id());
        values.put("cid", abNormalAd.getCreative_id());
        values.put("uid", abNormalAd.getUnit_id());
        values.put("adt", abNormalAd.getAd_type());
        values.put("adf", abNormalAd.getAd_format());
        values.put("adfc", abNormalAd.getAd_format_class());
        values.put("ab", abNormalAd.getAd_network());
        values.put("anv", abNormalAd.getAd_network_ver());
        values.put("clicked", abNormalAd.getClicked());
        values.put("closed", abNormalAd.getClosed());
        values.put("killed", abNormalAd.getKilled());
        values.put("blocked", abNormalAd.getBlocked());
        values.put("clicks", abNormalAd.getClicks());
        values.put("duration", abNormalAd.getVideo_duration());
        values.put("dt", abNormalAd.getDisplay_time());
        values.put("et", abNormalAd.getEnd_time());
        values.put("rt", abNormalAd.getReturn_time());
        values.put("bt", abNormalAd.getBlock_time());
        values.put("st", abNormalAd.getSession_seconds());
        values.put("nads", abNormalAd.getNumber_of_ads_in_session());
        // Triggers are stored as JSON array text. For example, the triggers 3 and 7 become
        // "[3,7]", which fromCursor turns back into a set through JsonExtensions.toIntSet.
        JSONArray json = new JSONArray(abNormalAd.getBlocked_triggers());
        values.put("blocked_triggers", json.toString());
        JSONArray jArray = new JSONArray(abNormalAd.getClicks_timestamp());
        values.put("cts", jArray.toString());
        return values;
    }
}
