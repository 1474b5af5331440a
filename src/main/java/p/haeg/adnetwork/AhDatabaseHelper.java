/*
 * Opens the local SQLite database "ah_db" at schema version 13 and runs reads and writes against
 * it. Each query method takes the static lock, opens the database, runs statements built from one
 * SqlQuery, closes the cursor and the database, and returns. A null SqlQuery or a SQLiteException
 * yields a default result instead: null, an empty list, -1 or WriteResult.ERROR. The table
 * definitions come from DbSchema, which both table creation and table dropping walk.
 */
package p.haeg.adnetwork;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class AhDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Static, so it is shared by all instances: onCreate, onUpgrade and every query method
     * synchronize on it, which serializes database access through these methods.
     */
    public static final Object lock = new Object();

    public static AhDatabaseHelper instance = null;

    public AhDatabaseHelper(Context context) {
        this(context, "ah_db", null, 13);
    }

    /**
     * The name, factory and version arguments are not used; the helper always opens "ah_db" at
     * version 13 with the default cursor factory.
     */
    public AhDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, "ah_db", null, 13);
    }

    /**
     * Creates the helper from the given context on the first call and returns that same object
     * afterwards.
     */
    public static AhDatabaseHelper getInstance(Context context) {
        if(instance == null) {
            synchronized (lock) {
                instance = new AhDatabaseHelper(context);
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (lock) {
            createTables(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade from below 13 drops and recreates every table, so rows stored under the old
        // schema are discarded rather than migrated.
        if(oldVersion < 13) {
            synchronized (lock) {
                dropTables(db);
                createTables(db);
            }
        }
    }

    public final void createTables(SQLiteDatabase db) {
        // Foreign key enforcement is switched on only for a writable connection.
        if(!db.isReadOnly())
            db.execSQL("PRAGMA foreign_keys=ON;");

        List<String> createStmts = DbSchema.getCreateStatements();
        // All create statements run in one transaction, marked successful only after each execSQL
        // has returned.
        db.beginTransaction();
        for (String query : createStmts) {
            db.execSQL(query);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public final void dropTables(SQLiteDatabase db) {
        // Tables are dropped one by one outside a transaction; IF EXISTS lets this run on a
        // database where some tables were never created.
        for(String name: DbSchema.getTableNames()) {
            db.execSQL("DROP TABLE IF EXISTS "+name);
        }
    }

    @Nullable
    public <E, T extends CursorMapper<E>> E queryOne(@Nullable SqlQuery query, @NonNull T mapper) {
        // Returns null for a null query, a null or empty cursor, or a SQLite error; otherwise the
        // mapper reads only the first row.
        if(query == null)
            return null;

        try {
            synchronized(lock){
                SQLiteDatabase db = getReadableDatabase();

                Cursor dataCursor = db.query(
                        query.getTable(),
                        query.getProjection(),
                        query.getSelection(),
                        query.getSelectionArgs(),
                        null,
                        null,
                        query.getOrderBy()
                );

                if(dataCursor != null) {
                    if(dataCursor.getCount() < 1) {
                        dataCursor.close();
                        db.close();
                        return null;
                    }
                    dataCursor.moveToFirst();
                    final E data = mapper.fromCursor(dataCursor);

                    dataCursor.close();
                    db.close();
                    return data;
                }
                db.close();
            }
        } catch (SQLiteException e) {
            // ignore
        }
        return null;
    }

    public <E, T extends CursorMapper<E>> List<E> queryRaw(@Nullable SqlQuery query, @NonNull T mapper) {
        ArrayList<E> list = new ArrayList<>();
        if(query == null)
            return list;

        try {
            synchronized(lock){
                SQLiteDatabase db = getReadableDatabase();

                // The selection string is run as the whole SQL statement, with the selection args
                // bound to its placeholders; the table, projection, order and limit are not read.
                Cursor dataCursor = db.rawQuery(
                        query.getSelection(),
                        query.getSelectionArgs()
                );

                if(dataCursor == null) {
                    db.close();
                    return list;
                }

                if(dataCursor.getCount() < 1) {
                    dataCursor.close();
                    db.close();
                    return list;
                }

                dataCursor.moveToFirst();

                // Walks every row; rows the mapper turns into null are left out, so the list can
                // be shorter than the cursor.
                while(!dataCursor.isAfterLast()) {
                    final E data = mapper.fromCursor(dataCursor);
                    if(data != null)
                        list.add(data);
                    dataCursor.moveToNext();
                }
                dataCursor.close();

                db.close();
            }
        } catch (SQLiteException e) {
            // ignore
        }
        return list;
    }

    /**
     * Same row walk as queryRaw, but the statement is built from the query's table, projection,
     * selection, order and limit.
     */
    @NonNull
    public <E, T extends CursorMapper<E>> List<E> queryAll(@Nullable SqlQuery query, @NonNull T mapper) {
        ArrayList<E> list = new ArrayList<>();
        if(query == null)
            return list;
        try {
            synchronized(lock){
                SQLiteDatabase db = getReadableDatabase();

                Cursor dataCursor = db.query(
                        query.getTable(),
                        query.getProjection(),
                        query.getSelection(),
                        query.getSelectionArgs(),
                        null,
                        null,
                        query.getOrderBy(),
                        query.getLimit()
                );

                if(dataCursor == null) {
                    db.close();
                    return list;
                }

                if(dataCursor.getCount() < 1) {
                    dataCursor.close();
                    db.close();
                    return list;
                }

                dataCursor.moveToFirst();

                while(!dataCursor.isAfterLast()) {
                    final E data = mapper.fromCursor(dataCursor);
                    if(data != null)
                        list.add(data);
                    dataCursor.moveToNext();
                }
                dataCursor.close();

                db.close();
            }
        } catch (SQLiteException e) {
            // ignore
        }
        return list;
    }

    public void deleteRows(@Nullable SqlQuery query) {
        if(query == null)
            return;
        try {
            synchronized(lock){
                SQLiteDatabase db = getWritableDatabase();

                // Deletes only after this probe query finds at least one matching row; with none,
                // nothing is written. SQLite errors are swallowed, and the caller gets no result
                // either way.
                Cursor dataCursor = db.query(
                        query.getTable(),
                        query.getProjection(),
                        query.getSelection(),
                        query.getSelectionArgs(),
                        null,
                        null,
                        null
                );

                if(dataCursor != null) {
                    if(dataCursor.getCount() > 0) {
                        db.delete(query.getTable(), query.getSelection(), query.getSelectionArgs());
                    }
                }

                if(dataCursor != null)
                    dataCursor.close();
                db.close();
            }
        } catch (SQLiteException e) {

        }
    }

    public long updateRows(@Nullable SqlQuery query) {
        long deleted = -1;
        if(query == null)
            return deleted;
        try {
            synchronized(lock){
                SQLiteDatabase db = getWritableDatabase();

                // The probe honours order and limit, but db.update then changes every row the
                // selection matches. The result is the updated row count, or -1 when the query is
                // null, nothing matches or SQLite fails.
                Cursor dataCursor = db.query(
                        query.getTable(),
                        query.getProjection(),
                        query.getSelection(),
                        query.getSelectionArgs(),
                        null,
                        null,
                        query.getOrderBy(),
                        query.getLimit()
                );

                if(dataCursor != null) {
                    if(dataCursor.getCount() > 0) {
                        deleted = db.update(
                                query.getTable(),
                                query.getValues(),
                                query.getSelection(),
                                query.getSelectionArgs()
                        );
                    }
                }

                if(dataCursor != null)
                    dataCursor.close();
                db.close();
            }
        } catch (SQLiteException e) {

        }
        return deleted;
    }

    public WriteResult upsert(@Nullable SqlQuery query) {
        // Left as ERROR when the query is null or SQLite throws before one of the branches below
        // sets it.
        WriteResult result = WriteResult.ERROR;
        if(query == null)
            return result;
        try {
            synchronized(lock){
                SQLiteDatabase db = getWritableDatabase();
                Cursor dataCursor = db.query(
                        query.getTable(),
                        query.getProjection(),
                        query.getSelection(),
                        query.getSelectionArgs(),
                        null,
                        null,
                        null
                );

                // No cursor or no matching row means insert; one or more matches means every match
                // is overwritten with the query's values. For example, a selection matching two
                // rows updates both and returns UPDATED.
                if(dataCursor == null || dataCursor.getCount() < 1) {
                    db.insert(query.getTable(), null, query.getValues());
                    result = WriteResult.INSERTED;
                } else {
                    db.update(
                            query.getTable(),
                            query.getValues(),
                            query.getSelection(),
                            query.getSelectionArgs()
                    );
                    result = WriteResult.UPDATED;
                }

                if(dataCursor != null)
                    dataCursor.close();
                db.close();
            }
        } catch (SQLiteException e) {

        }
        return result;
    }
}
