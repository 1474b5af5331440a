/*
 * Maps a Cursor row to an entity, and an entity to ContentValues.
 */
package p.haeg.adnetwork;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class CursorMapper<E> {
	public abstract E fromCursor(Cursor cursor);

	public abstract ContentValues toContentValues(E data);
}
