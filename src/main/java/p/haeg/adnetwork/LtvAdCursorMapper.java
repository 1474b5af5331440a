/*
 * Converts LTV ad records between a database Cursor row and ContentValues. fromCursor reads
 * columns by position, starting at index 1. toContentValues writes them under short column names.
 * Blocked triggers are stored as a JSON array string both ways.
 */
package p.haeg.adnetwork;

import android.content.ContentValues;
import android.database.Cursor;

import com.mibefen.sdk.engine.features.ltv.LtvAd;

import org.json.JSONArray;

public class LtvAdCursorMapper extends CursorMapper<LtvAd> {

    @Override
    public LtvAd fromCursor(Cursor cursor) {
        // A null or empty cursor gives null. Otherwise the row read is whichever one the caller
        // left the cursor on.
        if (cursor == null || cursor.getCount() < 1) {
            return null;
        }
        LtvAd ad = new LtvAd();
        ad.setPimp_id(cursor.getString(1));
        ad.setImp_id(cursor.getString(2));
        ad.setPadf(cursor.getInt(3));
        ad.setCreative_id(cursor.getString(4));
        ad.setMediation(cursor.getInt(5));
        ad.setMediation_ver(cursor.getString(6));
        ad.setAd_network(cursor.getInt(7));
        ad.setAd_network_ver(cursor.getString(8));
        ad.setAd_loaded_ts(cursor.getLong(9));
        ad.setAd_display_ts(cursor.getLong(10));
        ad.setAd_close_ts(cursor.getLong(11));
        ad.setAd_clicks(cursor.getInt(12));
        ad.setRevenue(cursor.getDouble(13));
        ad.setPrecision(cursor.getString(14));
        // Return time is read from index 16, after blocked triggers at 15, so the read order here
        // does not follow the column order.
        ad.setReturn_time(cursor.getLong(16));
        // A missing or unparsable trigger string leaves blocked triggers at the LtvAd default
        // instead of failing the whole row.
        try {
            ad.setBlocked_triggers(JsonExtensions.toIntSet(cursor.getString(15)));
        } catch (Exception ignored) { }
        return ad;
    }

    public ContentValues toContentValues(LtvAd ad) {
        ContentValues values = new ContentValues();
        // A null ad yields empty values, never null.
        if (ad == null) {
            return values;
        }
        values.put("puuid", ad.getPimp_id());
        values.put("iuuid", ad.getImp_id());
        values.put("padf", ad.getPadf());
        values.put("cid", ad.getCreative_id());
        values.put("me", ad.getMediation());
        values.put("me_ver", ad.getMediation_ver());
        values.put("an", ad.getAd_network());
        values.put("an_ver", ad.getAd_network_ver());
        values.put("lt", ad.getAd_loaded_ts());
        values.put("dt", ad.getAd_display_ts());
        values.put("ct", ad.getAd_close_ts());
        values.put("clicks", ad.getAd_clicks());
        values.put("rev", ad.getRevenue());
        values.put("pr", ad.getPrecision());
        values.put("rt", ad.getReturn_time());
        // Written as a JSON array string so that fromCursor can turn it back into an int set with
        // toIntSet.
        values.put("blocked_triggers", new JSONArray(ad.getBlocked_triggers()).toString());
        return values;
    }
}
