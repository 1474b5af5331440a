/*
 * Keeps each table's name together with its column definitions. From them it produces the list of
 * table names and one CREATE statement per table.
 */
package p.haeg.adnetwork

/**
 * The tables of the engine's database ("ah_db"). Each table's columns stand in the order that its
 * cursor mapper reads them by index.
 */
object DbSchema {

    /**
     * A linked map keeps insertion order, so both lists come out in the order written here. "desc"
     * is quoted because DESC is an SQL keyword. uan_table has no id column.
     */
    private val tables = linkedMapOf(
        // LtvAdCursorMapper
        "ltv_table" to "id INTEGER PRIMARY KEY AUTOINCREMENT, puuid TEXT, iuuid TEXT, padf INTEGER, cid TEXT, " +
            "me INTEGER, me_ver TEXT, an INTEGER, an_ver TEXT, lt INTEGER, dt INTEGER, ct INTEGER, clicks INTEGER, " +
            "rev REAL, pr TEXT, blocked_triggers TEXT, rt INTEGER",
        // UanDataMapper
        "uan_table" to "fr TEXT, me TEXT, me_ver TEXT, an TEXT, an_ver TEXT, \"desc\" TEXT, ah_sr TEXT, " +
            "i_f INTEGER, i_d INTEGER, c_l INTEGER, q INTEGER, a_f INTEGER, p_a_f INTEGER, ts INTEGER",
        // AbNormalAdCursorMapper
        "abn_table" to "id INTEGER PRIMARY KEY AUTOINCREMENT, puuid TEXT, iuuid TEXT, cid TEXT, uid TEXT, " +
            "adt INTEGER, adf INTEGER, adfc INTEGER, ab INTEGER, anv TEXT, clicked INTEGER, closed INTEGER, " +
            "killed INTEGER, blocked INTEGER, blocked_triggers TEXT, clicks INTEGER, duration INTEGER, dt INTEGER, " +
            "et INTEGER, rt INTEGER, bt INTEGER, st INTEGER, nads INTEGER, cts TEXT, seen INTEGER DEFAULT 0, " +
            "last_seen INTEGER DEFAULT 0",
        // SampleAdMapper
        "sample_table" to "id INTEGER PRIMARY KEY AUTOINCREMENT, cid TEXT, adnid INTEGER, adf INTEGER, adfp INTEGER, " +
            "adfc INTEGER, sample_time INTEGER"
    )

    /**
     * A copy of the keys, in declared order.
     */
    @JvmStatic
    fun getTableNames(): List<String> = tables.keys.toList()

    /**
     * For example, the sample entry yields CREATE TABLE IF NOT EXISTS sample_table (id INTEGER
     * PRIMARY KEY AUTOINCREMENT, cid TEXT, ...). Because of IF NOT EXISTS, a column added here
     * never reaches a table that already exists.
     */
    @JvmStatic
    fun getCreateStatements(): List<String> =
        tables.map { (name, columns) -> "CREATE TABLE IF NOT EXISTS $name ($columns)" }
}
