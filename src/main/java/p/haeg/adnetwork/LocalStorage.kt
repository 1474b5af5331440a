/*
 * Wraps one private SharedPreferences file, a cache directory under the app's files dir and the
 * engine's SQLite helper behind one lazily created instance. Plain put calls commit synchronously
 * and return whether the write succeeded; the Async ones apply and return at once. List and
 * flag-map values are stored as JSON strings and parsed back, falling back to empty on unreadable
 * data. getInstance needs the engine's context to be set first, or it throws.
 */
package p.haeg.adnetwork

import android.content.Context
import android.content.SharedPreferences
import com.mibefen.sdk.engine.MibeFen
import java.io.File
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The engine's local storage: its preferences (flags, times, last values) and the config files it
 * caches (config, blocklist, scripts) in the app's files dir.
 */
class LocalStorage private constructor(private val context: Context) {

    /**
     * Opened once per instance; MODE_PRIVATE keeps the file to this app.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("mibefen_engine", Context.MODE_PRIVATE)

    /**
     * A getter, so mkdirs runs on every access and recreates the directory if it was deleted; its
     * result is ignored.
     */
    private val cacheDir: File
        get() = File(context.filesDir, "mibefen").apply { mkdirs() }

    fun contains(key: String): Boolean = prefs.contains(key)

    fun getString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun getFloat(key: String, defaultValue: Float): Float = prefs.getFloat(key, defaultValue)

    /**
     * commit blocks until the write finishes and returns false on failure. A null value removes
     * the key, as SharedPreferences does.
     */
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).commit()

    /**
     * apply writes in the background and reports nothing, so a failure goes unseen.
     */
    fun putStringAsync(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    /**
     * An exception from the commit is passed to the log's ignore call instead of propagating; a
     * false result is dropped as well.
     */
    fun putStringSafely(key: String, value: String?) {
        try {
            putString(key, value)
        } catch (e: Exception) {
            MibeFenLog.ignore(e)
        }
    }

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).commit()

    fun putBooleanAsync(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).commit()

    fun putLongAsync(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).commit()

    /** Preferences hold no doubles: the value is kept as a float, which getFloat reads back. */
    fun putDouble(key: String, value: Double) = prefs.edit().putFloat(key, value.toFloat()).commit()

    /**
     * Removal is asynchronous, unlike putString.
     */
    fun removeKey(key: String) = prefs.edit().remove(key).apply()

    /**
     * All keys go through one editor, so they are removed in a single apply.
     */
    fun removeKeys(keys: Array<String>) = prefs.edit().apply { keys.forEach { remove(it) } }.apply()

    /**
     * Writes the file and records that it exists and when it was cached, under the given keys.
     */
    fun cacheFileWithTimestamp(
        fileName: String,
        fileContent: String,
        existencePrefKey: String,
        lastCachingTimePrefKey: String
    ) {
        // writeText replaces any earlier content. If it throws, the flag and time below are not
        // recorded.
        File(cacheDir, fileName).writeText(fileContent)
        // Both values go in one apply, so they are saved together; the time is wall-clock
        // milliseconds.
        prefs.edit()
            .putBoolean(existencePrefKey, true)
            .putLong(lastCachingTimePrefKey, System.currentTimeMillis())
            .apply()
    }

    /** The cached file's text, or an empty string when the existence key says there is none. */
    fun readLocalFile(fileName: String, existencePrefKey: String): String {
        val file = File(cacheDir, fileName)
        // Both the flag and the file must be present. A file whose flag was removed, or a flag
        // whose file was deleted, gives an empty string.
        if (!getBoolean(existencePrefKey, false) || !file.exists()) {
            return ""
        }
        // Reads the whole file into memory as UTF-8.
        return file.readText()
    }

    /**
     * Created on first database use, so a caller that only touches preferences never opens it.
     */
    private val database: AhDatabaseHelper by lazy { AhDatabaseHelper.getInstance(context) }

    /** The first row that the query selects, or null. */
    fun <E> querySingle(query: SqlQuery, mapper: CursorMapper<E>): E? = database.queryOne(query, mapper)

    fun <E> queryList(query: SqlQuery, mapper: CursorMapper<E>): List<E> = database.queryAll(query, mapper)

    /** Updates the rows that the query selects, or inserts its values when none match. */
    fun write(query: SqlQuery): WriteResult = database.upsert(query)

    fun update(query: SqlQuery): Long = database.updateRows(query)

    /** A query on one column given twice deletes the rows between its two values. */
    fun delete(query: SqlQuery) {
        // Builds the range selection on the query itself, and the delete then uses it.
        query.buildRangeSelection()
        database.deleteRows(query)
    }

    /** A list kept as a JSON array under the key, each element read back through the mapper. */
    fun <T> getList(key: String, mapper: (JSONObject) -> T): BoundedStack<T> {
        val list = BoundedStack<T>()
        // A missing key parses as an empty array, and stored text that is not a JSON array also
        // gives an empty list.
        val array = try { JSONArray(prefs.getString(key, null) ?: "[]") } catch (e: JSONException) { JSONArray() }
        // Elements that are not objects are skipped; for example, [{…}, 3, {…}] passes two objects
        // to the mapper.
        for (i in 0 until array.length()) array.optJSONObject(i)?.let { list.add(mapper(it)) }
        return list
    }

    /**
     * Saved with a synchronous commit through putString.
     */
    fun putModelList(key: String, list: Collection<JsonConvertible>) =
        putString(key, JsonBuilder.toJsonArray(list).toString())

    /** A map of flags kept as a JSON object under the key; empty when none is stored. */
    fun getBooleanMap(key: String): MutableMap<String, Boolean> {
        val map = HashMap<String, Boolean>()
        // A missing key or text that is not a JSON object gives an empty map.
        val json = try { JSONObject(prefs.getString(key, null) ?: "{}") } catch (e: JSONException) { JSONObject() }
        // Each value goes through optBoolean, so one that cannot be read as a boolean becomes
        // false.
        json.keys().forEach { map[it] = json.optBoolean(it) }
        return map
    }

    /**
     * The stored string is the one getBooleanMap parses back.
     */
    fun putBooleanMap(key: String, map: Map<String, Boolean>) = putString(key, JSONObject(map).toString())

    companion object {
        // Volatile, so a thread that skips the lock still sees a fully built instance.
        @Volatile
        private var instance: LocalStorage? = null

        @JvmStatic
        fun getInstance(): LocalStorage = instance ?: synchronized(this) {
            // Throws IllegalStateException while the engine context is unset. Nothing is stored on
            // failure, so a later call tries again.
            instance ?: LocalStorage(
                MibeFen.getContext() ?: throw IllegalStateException("MibeFen is not initialized")
            ).also { instance = it }
        }
    }
}
