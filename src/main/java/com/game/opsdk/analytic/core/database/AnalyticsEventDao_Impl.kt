/*
 * Stores analytics event rows in the SQLite table `analytics_events` through Room, implementing
 * AnalyticsEventDao with fixed SQL statements. Writes go one of two ways: through three entity
 * adapters built once in the constructor (insert, delete by id, full-row update), or through
 * hand-bound UPDATE and DELETE statements. performSuspending runs each of these inside a write
 * transaction. Reads prepare a SELECT, look up column positions by name, copy each row into an
 * AnalyticsEventEntity in a fixed argument order, and close the statement in a finally block.
 * getAllEvents instead returns a Flow that runs its query again whenever the table changes. The
 * only state the methods share is the database handle and the three adapters, all set in the
 * constructor and never reassigned.
 */
package com.game.opsdk.analytic.core.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Keeps no per-call state: each method borrows a connection from the RoomDatabase given to the
 * constructor for one call only, so every result reflects the table as it was during that call.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
public class AnalyticsEventDao_Impl(
  __db: RoomDatabase,
) : AnalyticsEventDao {
  /**
   * Every statement runs against this database; performSuspending and createFlow get their
   * connections and transactions from it.
   */
  private val __db: RoomDatabase

  /**
   * Backs insert and insertAll. The statement text is fixed here, and each entity is bound to 14
   * parameters in the same order as the column list.
   */
  private val __insertAdapterOfAnalyticsEventEntity: EntityInsertAdapter<AnalyticsEventEntity>

  /**
   * Backs delete. It matches on id alone, so the other fields of the entity passed in make no
   * difference to which row goes.
   */
  private val __deleteAdapterOfAnalyticsEventEntity: EntityDeleteOrUpdateAdapter<AnalyticsEventEntity>

  /**
   * Backs update and updateAll. It rewrites all 14 columns of the row whose id equals the entity's
   * id.
   */
  private val __updateAdapterOfAnalyticsEventEntity: EntityDeleteOrUpdateAdapter<AnalyticsEventEntity>
  /**
   * Every DAO method reads these fields, so they must be assigned before any call. The constructor
   * is the only place that sets them.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfAnalyticsEventEntity = object : EntityInsertAdapter<AnalyticsEventEntity>() {
      // nullif(?, 0) turns a bound id of 0 into NULL, so an entity built with id 0 lets SQLite
      // choose the key when `id` is an integer primary key. Any other id is stored as given. Under
      // OR ABORT, an id that is already in use makes the statement fail with a constraint error
      // instead of replacing the existing row.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `analytics_events` (`id`,`eventId`,`eventName`,`src`,`eventTimestamp`,`eventParams`,`eventProperty`,`createdAt`,`uploadStatus`,`uploadAttempts`,`lastUploadTime`,`priority`,`maxRetries`,`retryCount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter numbers follow the column list in createQuery, so changing one without the other
      // stores values in the wrong columns. Several columns share a type, so SQLite would not
      // reject such a mix-up.
      protected override fun bind(statement: SQLiteStatement, entity: AnalyticsEventEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.eventId)
        statement.bindText(3, entity.eventName)
        // Int fields are widened to Long because SQLiteStatement binds only 64-bit integers.
        // Widening loses nothing: a src of 5 is stored as 5.
        statement.bindLong(4, entity.src.toLong())
        statement.bindLong(5, entity.eventTimestamp)
        statement.bindText(6, entity.eventParams)
        statement.bindText(7, entity.eventProperty)
        statement.bindLong(8, entity.createdAt)
        statement.bindLong(9, entity.uploadStatus.toLong())
        statement.bindLong(10, entity.uploadAttempts.toLong())
        // lastUploadTime is the only nullable field, so null is written as SQL NULL rather than as
        // a number. A Kotlin null cannot be passed to bindLong.
        val _tmpLastUploadTime: Long? = entity.lastUploadTime
        if (_tmpLastUploadTime == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpLastUploadTime)
        }
        statement.bindLong(12, entity.priority.toLong())
        statement.bindLong(13, entity.maxRetries.toLong())
        statement.bindLong(14, entity.retryCount.toLong())
      }
    }
    this.__deleteAdapterOfAnalyticsEventEntity = object : EntityDeleteOrUpdateAdapter<AnalyticsEventEntity>() {
      // Only the id is bound. An entity whose id matches no row deletes nothing and raises no
      // error.
      protected override fun createQuery(): String = "DELETE FROM `analytics_events` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: AnalyticsEventEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfAnalyticsEventEntity = object : EntityDeleteOrUpdateAdapter<AnalyticsEventEntity>() {
      // If the new values break a table constraint, OR ABORT undoes this one statement and throws,
      // rather than skipping the row quietly.
      protected override fun createQuery(): String = "UPDATE OR ABORT `analytics_events` SET `id` = ?,`eventId` = ?,`eventName` = ?,`src` = ?,`eventTimestamp` = ?,`eventParams` = ?,`eventProperty` = ?,`createdAt` = ?,`uploadStatus` = ?,`uploadAttempts` = ?,`lastUploadTime` = ?,`priority` = ?,`maxRetries` = ?,`retryCount` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: AnalyticsEventEntity) {
        // id is bound twice, here for SET and again at parameter 15 for WHERE, both from
        // entity.id. The key is therefore rewritten to its own value and never changes through
        // this adapter.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.eventId)
        statement.bindText(3, entity.eventName)
        statement.bindLong(4, entity.src.toLong())
        statement.bindLong(5, entity.eventTimestamp)
        statement.bindText(6, entity.eventParams)
        statement.bindText(7, entity.eventProperty)
        statement.bindLong(8, entity.createdAt)
        statement.bindLong(9, entity.uploadStatus.toLong())
        statement.bindLong(10, entity.uploadAttempts.toLong())
        val _tmpLastUploadTime: Long? = entity.lastUploadTime
        if (_tmpLastUploadTime == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpLastUploadTime)
        }
        statement.bindLong(12, entity.priority.toLong())
        statement.bindLong(13, entity.maxRetries.toLong())
        statement.bindLong(14, entity.retryCount.toLong())
        // Parameter 15 fills the WHERE clause. An unbound parameter reads as NULL in SQLite, and
        // `id = NULL` matches no row, so leaving it out would make every update silently do
        // nothing.
        statement.bindLong(15, entity.id)
      }
    }
  }

  /**
   * Runs inside a write transaction (isReadOnly false, inTransaction true) and returns the new
   * row's rowid. For an entity with id 0 this is the key SQLite picked; otherwise it is the id
   * that was given. A clashing id throws, and nothing is inserted.
   */
  public override suspend fun insert(event: AnalyticsEventEntity): Long = performSuspending(__db, false, true) { _connection ->
    return@performSuspending __insertAdapterOfAnalyticsEventEntity.insertAndReturnId(_connection,
        event)
  }

  /**
   * All entities are inserted inside one transaction. The returned ids match the input list by
   * position: for three entities with id 0 the result holds three new keys in the same order. If
   * any insert aborts, the exception propagates and the whole transaction rolls back, so none of
   * the rows remain.
   */
  public override suspend fun insertAll(events: List<AnalyticsEventEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    return@performSuspending __insertAdapterOfAnalyticsEventEntity.insertAndReturnIdsList(_connection,
        events)
  }

  /**
   * Deletes at most the rows whose id equals event.id. The count of deleted rows that handle
   * returns is dropped, so callers cannot tell whether anything was removed.
   */
  public override suspend fun delete(event: AnalyticsEventEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfAnalyticsEventEntity.handle(_connection, event)
  }

  /**
   * A row that no longer exists is left alone without an error. As with delete, the count of
   * changed rows is dropped.
   */
  public override suspend fun update(event: AnalyticsEventEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfAnalyticsEventEntity.handle(_connection, event)
  }

  /**
   * Each entity is updated in turn within a single transaction. A constraint failure on any of
   * them rolls back the updates already made in this call.
   */
  public override suspend fun updateAll(events: List<AnalyticsEventEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfAnalyticsEventEntity.handleMultiple(_connection, events)
  }

  /**
   * Returns a cold Flow: nothing runs until collection starts. Each collector then runs the query
   * once and again whenever Room reports a write to `analytics_events`, emitting the full list
   * each time with the newest createdAt first.
   */
  public override fun getAllEvents(): Flow<List<AnalyticsEventEntity>> {
    val _sql: String = "SELECT * FROM analytics_events ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("analytics_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SELECT * takes its column order from the table definition, so positions are looked up by
        // name once per run rather than assumed. A column that is missing makes
        // getColumnIndexOrThrow throw before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "eventName")
        val _columnIndexOfSrc: Int = getColumnIndexOrThrow(_stmt, "src")
        val _columnIndexOfEventTimestamp: Int = getColumnIndexOrThrow(_stmt, "eventTimestamp")
        val _columnIndexOfEventParams: Int = getColumnIndexOrThrow(_stmt, "eventParams")
        val _columnIndexOfEventProperty: Int = getColumnIndexOrThrow(_stmt, "eventProperty")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUploadStatus: Int = getColumnIndexOrThrow(_stmt, "uploadStatus")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _columnIndexOfLastUploadTime: Int = getColumnIndexOrThrow(_stmt, "lastUploadTime")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfMaxRetries: Int = getColumnIndexOrThrow(_stmt, "maxRetries")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        // An empty table gives an empty list, never null.
        val _result: MutableList<AnalyticsEventEntity> = mutableListOf()
        // step returns true once for each row and false after the last, so the loop reads every
        // row exactly once.
        while (_stmt.step()) {
          val _item: AnalyticsEventEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpEventName: String
          _tmpEventName = _stmt.getText(_columnIndexOfEventName)
          val _tmpSrc: Int
          // Integer columns are read as Long and narrowed with toInt, which keeps only the low 32
          // bits. A stored 4294967297 would come back as 1.
          _tmpSrc = _stmt.getLong(_columnIndexOfSrc).toInt()
          val _tmpEventTimestamp: Long
          _tmpEventTimestamp = _stmt.getLong(_columnIndexOfEventTimestamp)
          val _tmpEventParams: String
          _tmpEventParams = _stmt.getText(_columnIndexOfEventParams)
          val _tmpEventProperty: String
          _tmpEventProperty = _stmt.getText(_columnIndexOfEventProperty)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUploadStatus: Int
          _tmpUploadStatus = _stmt.getLong(_columnIndexOfUploadStatus).toInt()
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          // isNull has to be checked before getLong, because getLong on a NULL column returns 0.
          // Without the check the entity would show a time of 0 instead of null.
          val _tmpLastUploadTime: Long?
          if (_stmt.isNull(_columnIndexOfLastUploadTime)) {
            _tmpLastUploadTime = null
          } else {
            _tmpLastUploadTime = _stmt.getLong(_columnIndexOfLastUploadTime)
          }
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpMaxRetries: Int
          _tmpMaxRetries = _stmt.getLong(_columnIndexOfMaxRetries).toInt()
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          // Arguments are positional and must follow AnalyticsEventEntity's constructor order.
          // eventParams and eventProperty are both String, so swapping them would still compile
          // and silently mix up the two fields.
          _item = AnalyticsEventEntity(_tmpId,_tmpEventId,_tmpEventName,_tmpSrc,_tmpEventTimestamp,_tmpEventParams,_tmpEventProperty,_tmpCreatedAt,_tmpUploadStatus,_tmpUploadAttempts,_tmpLastUploadTime,_tmpPriority,_tmpMaxRetries,_tmpRetryCount)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing here frees the native statement. Each re-run of the Flow prepares a fresh one,
        // so no statement is held between emissions.
        _stmt.close()
      }
    }
  }

  /**
   * Runs read-only and outside a transaction (true, false). Returns every row with the given src,
   * newest createdAt first; a src that no row has gives an empty list. Rows are mapped the same
   * way as in getAllEvents.
   */
  public override suspend fun getEventsBySrc(src: Int): List<AnalyticsEventEntity> {
    val _sql: String = "SELECT * FROM analytics_events WHERE src = ? ORDER BY createdAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // This is the only placeholder, so index 1 fills `src = ?`.
        _stmt.bindLong(_argIndex, src.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "eventName")
        val _columnIndexOfSrc: Int = getColumnIndexOrThrow(_stmt, "src")
        val _columnIndexOfEventTimestamp: Int = getColumnIndexOrThrow(_stmt, "eventTimestamp")
        val _columnIndexOfEventParams: Int = getColumnIndexOrThrow(_stmt, "eventParams")
        val _columnIndexOfEventProperty: Int = getColumnIndexOrThrow(_stmt, "eventProperty")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUploadStatus: Int = getColumnIndexOrThrow(_stmt, "uploadStatus")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _columnIndexOfLastUploadTime: Int = getColumnIndexOrThrow(_stmt, "lastUploadTime")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfMaxRetries: Int = getColumnIndexOrThrow(_stmt, "maxRetries")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _result: MutableList<AnalyticsEventEntity> = mutableListOf()
        // A suspend read returns the list once, unlike getAllEvents: later writes to the table do
        // not refresh a list already returned.
        while (_stmt.step()) {
          val _item: AnalyticsEventEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpEventName: String
          _tmpEventName = _stmt.getText(_columnIndexOfEventName)
          val _tmpSrc: Int
          _tmpSrc = _stmt.getLong(_columnIndexOfSrc).toInt()
          val _tmpEventTimestamp: Long
          _tmpEventTimestamp = _stmt.getLong(_columnIndexOfEventTimestamp)
          val _tmpEventParams: String
          _tmpEventParams = _stmt.getText(_columnIndexOfEventParams)
          val _tmpEventProperty: String
          _tmpEventProperty = _stmt.getText(_columnIndexOfEventProperty)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUploadStatus: Int
          _tmpUploadStatus = _stmt.getLong(_columnIndexOfUploadStatus).toInt()
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          val _tmpLastUploadTime: Long?
          if (_stmt.isNull(_columnIndexOfLastUploadTime)) {
            _tmpLastUploadTime = null
          } else {
            _tmpLastUploadTime = _stmt.getLong(_columnIndexOfLastUploadTime)
          }
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpMaxRetries: Int
          _tmpMaxRetries = _stmt.getLong(_columnIndexOfMaxRetries).toInt()
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          _item = AnalyticsEventEntity(_tmpId,_tmpEventId,_tmpEventName,_tmpSrc,_tmpEventTimestamp,_tmpEventParams,_tmpEventProperty,_tmpCreatedAt,_tmpUploadStatus,_tmpUploadAttempts,_tmpLastUploadTime,_tmpPriority,_tmpMaxRetries,_tmpRetryCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Picks rows with uploadStatus 0, ordered by ascending priority and then oldest createdAt. For
   * rows given as (priority 2, createdAt 10), (1, 50) and (1, 20), the order is (1, 20), (1, 50),
   * (2, 10): a lower priority number always comes first, whatever the age.
   */
  public override suspend fun getUnuploadedEvents(limit: Int): List<AnalyticsEventEntity> {
    val _sql: String = "SELECT * FROM analytics_events WHERE uploadStatus = 0 ORDER BY priority ASC, createdAt ASC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // SQLite reads a negative LIMIT as no limit and LIMIT 0 as no rows. A limit of -1
        // therefore returns every matching row, and 0 returns an empty list.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "eventName")
        val _columnIndexOfSrc: Int = getColumnIndexOrThrow(_stmt, "src")
        val _columnIndexOfEventTimestamp: Int = getColumnIndexOrThrow(_stmt, "eventTimestamp")
        val _columnIndexOfEventParams: Int = getColumnIndexOrThrow(_stmt, "eventParams")
        val _columnIndexOfEventProperty: Int = getColumnIndexOrThrow(_stmt, "eventProperty")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUploadStatus: Int = getColumnIndexOrThrow(_stmt, "uploadStatus")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _columnIndexOfLastUploadTime: Int = getColumnIndexOrThrow(_stmt, "lastUploadTime")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfMaxRetries: Int = getColumnIndexOrThrow(_stmt, "maxRetries")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _result: MutableList<AnalyticsEventEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AnalyticsEventEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpEventName: String
          _tmpEventName = _stmt.getText(_columnIndexOfEventName)
          val _tmpSrc: Int
          _tmpSrc = _stmt.getLong(_columnIndexOfSrc).toInt()
          val _tmpEventTimestamp: Long
          _tmpEventTimestamp = _stmt.getLong(_columnIndexOfEventTimestamp)
          val _tmpEventParams: String
          _tmpEventParams = _stmt.getText(_columnIndexOfEventParams)
          val _tmpEventProperty: String
          _tmpEventProperty = _stmt.getText(_columnIndexOfEventProperty)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUploadStatus: Int
          _tmpUploadStatus = _stmt.getLong(_columnIndexOfUploadStatus).toInt()
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          val _tmpLastUploadTime: Long?
          if (_stmt.isNull(_columnIndexOfLastUploadTime)) {
            _tmpLastUploadTime = null
          } else {
            _tmpLastUploadTime = _stmt.getLong(_columnIndexOfLastUploadTime)
          }
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpMaxRetries: Int
          _tmpMaxRetries = _stmt.getLong(_columnIndexOfMaxRetries).toInt()
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          _item = AnalyticsEventEntity(_tmpId,_tmpEventId,_tmpEventName,_tmpSrc,_tmpEventTimestamp,_tmpEventParams,_tmpEventProperty,_tmpCreatedAt,_tmpUploadStatus,_tmpUploadAttempts,_tmpLastUploadTime,_tmpPriority,_tmpMaxRetries,_tmpRetryCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Picks rows with uploadStatus 3 whose uploadAttempts is still below the caller's maxAttempts,
   * oldest first. With maxAttempts 3, a row at 2 attempts is returned and a row at 3 is not.
   * retryCount plays no part in this filter.
   */
  public override suspend fun getFailedEvents(maxAttempts: Int, limit: Int): List<AnalyticsEventEntity> {
    val _sql: String = "SELECT * FROM analytics_events WHERE uploadStatus = 3 AND uploadAttempts < ? ORDER BY createdAt ASC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, maxAttempts.toLong())
        // Parameters are numbered by where they appear in the SQL text: maxAttempts fills
        // `uploadAttempts < ?` and limit fills `LIMIT ?`. Reordering the SQL means renumbering
        // these binds.
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "eventName")
        val _columnIndexOfSrc: Int = getColumnIndexOrThrow(_stmt, "src")
        val _columnIndexOfEventTimestamp: Int = getColumnIndexOrThrow(_stmt, "eventTimestamp")
        val _columnIndexOfEventParams: Int = getColumnIndexOrThrow(_stmt, "eventParams")
        val _columnIndexOfEventProperty: Int = getColumnIndexOrThrow(_stmt, "eventProperty")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUploadStatus: Int = getColumnIndexOrThrow(_stmt, "uploadStatus")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _columnIndexOfLastUploadTime: Int = getColumnIndexOrThrow(_stmt, "lastUploadTime")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfMaxRetries: Int = getColumnIndexOrThrow(_stmt, "maxRetries")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _result: MutableList<AnalyticsEventEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AnalyticsEventEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpEventName: String
          _tmpEventName = _stmt.getText(_columnIndexOfEventName)
          val _tmpSrc: Int
          _tmpSrc = _stmt.getLong(_columnIndexOfSrc).toInt()
          val _tmpEventTimestamp: Long
          _tmpEventTimestamp = _stmt.getLong(_columnIndexOfEventTimestamp)
          val _tmpEventParams: String
          _tmpEventParams = _stmt.getText(_columnIndexOfEventParams)
          val _tmpEventProperty: String
          _tmpEventProperty = _stmt.getText(_columnIndexOfEventProperty)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUploadStatus: Int
          _tmpUploadStatus = _stmt.getLong(_columnIndexOfUploadStatus).toInt()
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          val _tmpLastUploadTime: Long?
          if (_stmt.isNull(_columnIndexOfLastUploadTime)) {
            _tmpLastUploadTime = null
          } else {
            _tmpLastUploadTime = _stmt.getLong(_columnIndexOfLastUploadTime)
          }
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpMaxRetries: Int
          _tmpMaxRetries = _stmt.getLong(_columnIndexOfMaxRetries).toInt()
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          _item = AnalyticsEventEntity(_tmpId,_tmpEventId,_tmpEventName,_tmpSrc,_tmpEventTimestamp,_tmpEventParams,_tmpEventProperty,_tmpCreatedAt,_tmpUploadStatus,_tmpUploadAttempts,_tmpLastUploadTime,_tmpPriority,_tmpMaxRetries,_tmpRetryCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the status and upload time and adds one to uploadAttempts in a single statement, so
   * SQLite computes the increment from the stored value. Two calls on a row at 2 attempts leave it
   * at 4. retryCount is not touched, and an id that matches no row changes nothing.
   */
  public override suspend fun updateUploadStatus(
    id: Long,
    status: Int,
    uploadTime: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE analytics_events SET uploadStatus = ?, uploadAttempts = uploadAttempts + 1, lastUploadTime = ? WHERE id = ?"
    // use closes the statement after step, even if binding or stepping throws.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, status.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, uploadTime)
      _argIndex = 3
      _stmt.bindLong(_argIndex, id)
      // A single step runs the UPDATE to completion; it produces no result rows, so the returned
      // Boolean is not needed.
      _stmt.step()
    }
  }

  /**
   * The IN list gets one placeholder per id, so the SQL text depends on the list size. For ids [4,
   * 8, 4] it reads `IN (?,?,?)`, and the repeated 4 still matches its row only once. The whole
   * delete happens in one write transaction.
   */
  public override suspend fun deleteByIds(ids: List<Long>): Unit = performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM analytics_events WHERE id IN (")
    val _inputSize: Int = ids.size
    // Appends as many comma-separated ? marks as there are ids. For an empty list it appends
    // nothing, and SQLite accepts the resulting empty `IN ()`, which matches no row.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Binding starts at 1 and moves up one per id, matching the placeholders left to right.
      for (_item: Long in ids) {
        _stmt.bindLong(_argIndex, _item)
        _argIndex++
      }
      _stmt.step()
    }
  }

  /**
   * Deletes rows created strictly before cutoffTime whose uploadStatus is 2. With cutoffTime 1000,
   * a row at createdAt 999 is removed and a row at 1000 stays. Rows with any other status are kept
   * however old they are.
   */
  public override suspend fun deleteOldUploadedEvents(cutoffTime: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM analytics_events WHERE createdAt < ? AND uploadStatus = 2"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, cutoffTime)
      _stmt.step()
    }
  }

  /**
   * Unlike deleteOldUploadedEvents, this ignores uploadStatus, so rows of every status go once
   * their createdAt is below cutoffTime. It uses the same strict comparison, so a row exactly at
   * the cutoff is kept.
   */
  public override suspend fun deleteOlderThan(cutoffTime: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM analytics_events WHERE createdAt < ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, cutoffTime)
      _stmt.step()
    }
  }

  /**
   * Counts rows with uploadStatus 0 of any src. This is the same set getUnuploadedEvents reads
   * from, without its LIMIT.
   */
  public override suspend fun getPendingEventCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM analytics_events WHERE uploadStatus = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always yields exactly one row, even on an empty table, so step returns true.
        // The else branch only supplies 0 if that row were ever missing.
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is the only result column, so no lookup by name is needed.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every row, whatever its status or src, so it is never below getPendingEventCount.
   */
  public override suspend fun getTotalEventCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM analytics_events"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Makes the same change as updateUploadStatus for every listed id, in one statement. Each
   * matching row's uploadAttempts goes up by exactly one, even if its id appears twice in the
   * list. An empty list updates nothing.
   */
  public override suspend fun updateUploadStatusBatch(
    ids: List<Long>,
    status: Int,
    uploadTime: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    // status and uploadTime come before the IN list in the SQL text, so they take indices 1 and 2,
    // and the ids start at 3.
    _stringBuilder.append("UPDATE analytics_events SET uploadStatus = ?, uploadAttempts = uploadAttempts + 1, lastUploadTime = ? WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, status.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, uploadTime)
      _argIndex = 3
      // For ids [7, 9] the statement reads `IN (?,?)`: 7 is bound at index 3 and 9 at index 4.
      for (_item: Long in ids) {
        _stmt.bindLong(_argIndex, _item)
        _argIndex++
      }
      _stmt.step()
    }
  }

  /**
   * Returns null when no row has this id. Column positions are still looked up before stepping, so
   * a missing column throws even when the id does not exist.
   */
  public override suspend fun getById(id: Long): AnalyticsEventEntity? {
    val _sql: String = "SELECT * FROM analytics_events WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "eventName")
        val _columnIndexOfSrc: Int = getColumnIndexOrThrow(_stmt, "src")
        val _columnIndexOfEventTimestamp: Int = getColumnIndexOrThrow(_stmt, "eventTimestamp")
        val _columnIndexOfEventParams: Int = getColumnIndexOrThrow(_stmt, "eventParams")
        val _columnIndexOfEventProperty: Int = getColumnIndexOrThrow(_stmt, "eventProperty")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUploadStatus: Int = getColumnIndexOrThrow(_stmt, "uploadStatus")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _columnIndexOfLastUploadTime: Int = getColumnIndexOrThrow(_stmt, "lastUploadTime")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfMaxRetries: Int = getColumnIndexOrThrow(_stmt, "maxRetries")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _result: AnalyticsEventEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpEventName: String
          _tmpEventName = _stmt.getText(_columnIndexOfEventName)
          val _tmpSrc: Int
          _tmpSrc = _stmt.getLong(_columnIndexOfSrc).toInt()
          val _tmpEventTimestamp: Long
          _tmpEventTimestamp = _stmt.getLong(_columnIndexOfEventTimestamp)
          val _tmpEventParams: String
          _tmpEventParams = _stmt.getText(_columnIndexOfEventParams)
          val _tmpEventProperty: String
          _tmpEventProperty = _stmt.getText(_columnIndexOfEventProperty)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUploadStatus: Int
          _tmpUploadStatus = _stmt.getLong(_columnIndexOfUploadStatus).toInt()
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          val _tmpLastUploadTime: Long?
          if (_stmt.isNull(_columnIndexOfLastUploadTime)) {
            _tmpLastUploadTime = null
          } else {
            _tmpLastUploadTime = _stmt.getLong(_columnIndexOfLastUploadTime)
          }
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpMaxRetries: Int
          _tmpMaxRetries = _stmt.getLong(_columnIndexOfMaxRetries).toInt()
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          _result = AnalyticsEventEntity(_tmpId,_tmpEventId,_tmpEventName,_tmpSrc,_tmpEventTimestamp,_tmpEventParams,_tmpEventProperty,_tmpCreatedAt,_tmpUploadStatus,_tmpUploadAttempts,_tmpLastUploadTime,_tmpPriority,_tmpMaxRetries,_tmpRetryCount)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Picks rows with uploadStatus 3 or 4 and src 102 whose retryCount is still below that row's own
   * maxRetries, so the cap can differ from row to row. A row with retryCount 2 and maxRetries 3
   * qualifies; one with 3 and 3 does not. Rows with a NULL lastUploadTime come first, because
   * SQLite sorts NULL below every number. After them come the rows tried longest ago, with
   * createdAt breaking ties.
   */
  public override suspend fun getRetryableBatchEvents(limit: Int): List<AnalyticsEventEntity> {
    val _sql: String = "SELECT * FROM analytics_events WHERE uploadStatus IN (3, 4) AND retryCount < maxRetries AND src IN (102) ORDER BY lastUploadTime ASC, createdAt ASC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The bound limit caps how many rows come back after ordering, so the rows with the oldest
        // lastUploadTime win when more rows match than the limit allows.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "eventName")
        val _columnIndexOfSrc: Int = getColumnIndexOrThrow(_stmt, "src")
        val _columnIndexOfEventTimestamp: Int = getColumnIndexOrThrow(_stmt, "eventTimestamp")
        val _columnIndexOfEventParams: Int = getColumnIndexOrThrow(_stmt, "eventParams")
        val _columnIndexOfEventProperty: Int = getColumnIndexOrThrow(_stmt, "eventProperty")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUploadStatus: Int = getColumnIndexOrThrow(_stmt, "uploadStatus")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _columnIndexOfLastUploadTime: Int = getColumnIndexOrThrow(_stmt, "lastUploadTime")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfMaxRetries: Int = getColumnIndexOrThrow(_stmt, "maxRetries")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _result: MutableList<AnalyticsEventEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AnalyticsEventEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpEventName: String
          _tmpEventName = _stmt.getText(_columnIndexOfEventName)
          val _tmpSrc: Int
          _tmpSrc = _stmt.getLong(_columnIndexOfSrc).toInt()
          val _tmpEventTimestamp: Long
          _tmpEventTimestamp = _stmt.getLong(_columnIndexOfEventTimestamp)
          val _tmpEventParams: String
          _tmpEventParams = _stmt.getText(_columnIndexOfEventParams)
          val _tmpEventProperty: String
          _tmpEventProperty = _stmt.getText(_columnIndexOfEventProperty)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUploadStatus: Int
          _tmpUploadStatus = _stmt.getLong(_columnIndexOfUploadStatus).toInt()
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          val _tmpLastUploadTime: Long?
          if (_stmt.isNull(_columnIndexOfLastUploadTime)) {
            _tmpLastUploadTime = null
          } else {
            _tmpLastUploadTime = _stmt.getLong(_columnIndexOfLastUploadTime)
          }
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpMaxRetries: Int
          _tmpMaxRetries = _stmt.getLong(_columnIndexOfMaxRetries).toInt()
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          _item = AnalyticsEventEntity(_tmpId,_tmpEventId,_tmpEventName,_tmpSrc,_tmpEventTimestamp,_tmpEventParams,_tmpEventProperty,_tmpCreatedAt,_tmpUploadStatus,_tmpUploadAttempts,_tmpLastUploadTime,_tmpPriority,_tmpMaxRetries,_tmpRetryCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same status, retryCount and ordering rules as getRetryableBatchEvents, but for src
   * 101 or 103. Rows with any other src are returned by neither method.
   */
  public override suspend fun getRetryableRealTimeEvents(limit: Int): List<AnalyticsEventEntity> {
    val _sql: String = "SELECT * FROM analytics_events WHERE uploadStatus IN (3, 4) AND retryCount < maxRetries AND src IN (101,103) ORDER BY lastUploadTime ASC, createdAt ASC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // limit is the query's only parameter. Status, src and the retry comparison are all fixed
        // in the SQL text.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "eventName")
        val _columnIndexOfSrc: Int = getColumnIndexOrThrow(_stmt, "src")
        val _columnIndexOfEventTimestamp: Int = getColumnIndexOrThrow(_stmt, "eventTimestamp")
        val _columnIndexOfEventParams: Int = getColumnIndexOrThrow(_stmt, "eventParams")
        val _columnIndexOfEventProperty: Int = getColumnIndexOrThrow(_stmt, "eventProperty")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUploadStatus: Int = getColumnIndexOrThrow(_stmt, "uploadStatus")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _columnIndexOfLastUploadTime: Int = getColumnIndexOrThrow(_stmt, "lastUploadTime")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfMaxRetries: Int = getColumnIndexOrThrow(_stmt, "maxRetries")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _result: MutableList<AnalyticsEventEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AnalyticsEventEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpEventName: String
          _tmpEventName = _stmt.getText(_columnIndexOfEventName)
          val _tmpSrc: Int
          _tmpSrc = _stmt.getLong(_columnIndexOfSrc).toInt()
          val _tmpEventTimestamp: Long
          _tmpEventTimestamp = _stmt.getLong(_columnIndexOfEventTimestamp)
          val _tmpEventParams: String
          _tmpEventParams = _stmt.getText(_columnIndexOfEventParams)
          val _tmpEventProperty: String
          _tmpEventProperty = _stmt.getText(_columnIndexOfEventProperty)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUploadStatus: Int
          _tmpUploadStatus = _stmt.getLong(_columnIndexOfUploadStatus).toInt()
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          val _tmpLastUploadTime: Long?
          if (_stmt.isNull(_columnIndexOfLastUploadTime)) {
            _tmpLastUploadTime = null
          } else {
            _tmpLastUploadTime = _stmt.getLong(_columnIndexOfLastUploadTime)
          }
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpMaxRetries: Int
          _tmpMaxRetries = _stmt.getLong(_columnIndexOfMaxRetries).toInt()
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          _item = AnalyticsEventEntity(_tmpId,_tmpEventId,_tmpEventName,_tmpSrc,_tmpEventTimestamp,_tmpEventParams,_tmpEventProperty,_tmpCreatedAt,_tmpUploadStatus,_tmpUploadAttempts,_tmpLastUploadTime,_tmpPriority,_tmpMaxRetries,_tmpRetryCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Matches on eventId instead of id, so every row sharing that eventId is updated and each gains
   * one upload attempt. An eventId with no row changes nothing and raises no error.
   */
  public override suspend fun updateUploadStatusByEventId(
    eventId: String,
    status: Int,
    uploadTime: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE analytics_events SET uploadStatus = ?, uploadAttempts = uploadAttempts + 1, lastUploadTime = ? WHERE eventId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, status.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, uploadTime)
      _argIndex = 3
      // eventId is text, so it goes in with bindText at the third placeholder, after the two
      // integer values.
      _stmt.bindText(_argIndex, eventId)
      _stmt.step()
    }
  }

  /**
   * Deletes every row whose eventId equals the argument, whether that is none, one or several.
   */
  public override suspend fun deleteByEventId(eventId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM analytics_events WHERE eventId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, eventId)
      _stmt.step()
    }
  }

  /**
   * Apart from insert and the full-row update, this is the only statement here that writes
   * retryCount. It stores the caller's value instead of incrementing it: to move a row from 1 to 2
   * the caller passes 2. That value decides whether the row shows up in the retryable queries
   * (retryCount < maxRetries) or the exceeded ones. uploadAttempts still goes up by one.
   */
  public override suspend fun updateUploadStatusAndRetryCountByEventId(
    eventId: String,
    status: Int,
    retryCount: Int,
    uploadTime: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE analytics_events SET uploadStatus = ?, retryCount = ?, uploadAttempts = uploadAttempts + 1, lastUploadTime = ? WHERE eventId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // The bind order follows the SQL text: status at 1, retryCount at 2, uploadTime at 3 and
      // eventId at 4.
      _stmt.bindLong(_argIndex, status.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, retryCount.toLong())
      _argIndex = 3
      _stmt.bindLong(_argIndex, uploadTime)
      _argIndex = 4
      _stmt.bindText(_argIndex, eventId)
      _stmt.step()
    }
  }

  /**
   * Builds its IN list the same way as deleteByIds, but binds text. For eventIds ["a", "b"] the
   * statement reads `IN (?,?)`; an empty list deletes nothing.
   */
  public override suspend fun deleteByEventIds(eventIds: List<String>): Unit = performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM analytics_events WHERE eventId IN (")
    val _inputSize: Int = eventIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      for (_item: String in eventIds) {
        // Each eventId takes the next index, starting at 1, because no other parameter comes
        // before the list.
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      _stmt.step()
    }
  }

  /**
   * Batch form of updateUploadStatusByEventId. In one statement, every row whose eventId is in the
   * list gets the new status and time and one more upload attempt.
   */
  public override suspend fun updateUploadStatusByEventIds(
    eventIds: List<String>,
    status: Int,
    uploadTime: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE analytics_events SET uploadStatus = ?, uploadAttempts = uploadAttempts + 1, lastUploadTime = ? WHERE eventId IN (")
    val _inputSize: Int = eventIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, status.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, uploadTime)
      // Indices 1 and 2 hold status and uploadTime, so the first eventId goes at 3. For three
      // eventIds the last one lands at 5.
      _argIndex = 3
      for (_item: String in eventIds) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      _stmt.step()
    }
  }

  /**
   * Picks rows with uploadStatus 0 and src 102, oldest createdAt first. Unlike
   * getUnuploadedEvents, priority plays no part in the order.
   */
  public override suspend fun getUnuploadedBatchEvents(limit: Int): List<AnalyticsEventEntity> {
    val _sql: String = "SELECT * FROM analytics_events WHERE uploadStatus = 0 AND src IN (102) ORDER BY createdAt ASC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // A large limit can return many rows; all of them are built into entities before the list
        // is returned.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "eventName")
        val _columnIndexOfSrc: Int = getColumnIndexOrThrow(_stmt, "src")
        val _columnIndexOfEventTimestamp: Int = getColumnIndexOrThrow(_stmt, "eventTimestamp")
        val _columnIndexOfEventParams: Int = getColumnIndexOrThrow(_stmt, "eventParams")
        val _columnIndexOfEventProperty: Int = getColumnIndexOrThrow(_stmt, "eventProperty")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUploadStatus: Int = getColumnIndexOrThrow(_stmt, "uploadStatus")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _columnIndexOfLastUploadTime: Int = getColumnIndexOrThrow(_stmt, "lastUploadTime")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfMaxRetries: Int = getColumnIndexOrThrow(_stmt, "maxRetries")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _result: MutableList<AnalyticsEventEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AnalyticsEventEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpEventName: String
          _tmpEventName = _stmt.getText(_columnIndexOfEventName)
          val _tmpSrc: Int
          _tmpSrc = _stmt.getLong(_columnIndexOfSrc).toInt()
          val _tmpEventTimestamp: Long
          _tmpEventTimestamp = _stmt.getLong(_columnIndexOfEventTimestamp)
          val _tmpEventParams: String
          _tmpEventParams = _stmt.getText(_columnIndexOfEventParams)
          val _tmpEventProperty: String
          _tmpEventProperty = _stmt.getText(_columnIndexOfEventProperty)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUploadStatus: Int
          _tmpUploadStatus = _stmt.getLong(_columnIndexOfUploadStatus).toInt()
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          val _tmpLastUploadTime: Long?
          if (_stmt.isNull(_columnIndexOfLastUploadTime)) {
            _tmpLastUploadTime = null
          } else {
            _tmpLastUploadTime = _stmt.getLong(_columnIndexOfLastUploadTime)
          }
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpMaxRetries: Int
          _tmpMaxRetries = _stmt.getLong(_columnIndexOfMaxRetries).toInt()
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          _item = AnalyticsEventEntity(_tmpId,_tmpEventId,_tmpEventName,_tmpSrc,_tmpEventTimestamp,_tmpEventParams,_tmpEventProperty,_tmpCreatedAt,_tmpUploadStatus,_tmpUploadAttempts,_tmpLastUploadTime,_tmpPriority,_tmpMaxRetries,_tmpRetryCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same SQL as getUnuploadedBatchEvents, with batchSize as the LIMIT, so the two return
   * identical rows for the same number.
   */
  public override suspend fun getBatchUploadEvents(batchSize: Int): List<AnalyticsEventEntity> {
    val _sql: String = "SELECT * FROM analytics_events WHERE uploadStatus = 0 AND src IN (102) ORDER BY createdAt ASC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // batchSize is bound as-is; a negative value lifts the cap, as with the other LIMIT
        // queries.
        _stmt.bindLong(_argIndex, batchSize.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "eventName")
        val _columnIndexOfSrc: Int = getColumnIndexOrThrow(_stmt, "src")
        val _columnIndexOfEventTimestamp: Int = getColumnIndexOrThrow(_stmt, "eventTimestamp")
        val _columnIndexOfEventParams: Int = getColumnIndexOrThrow(_stmt, "eventParams")
        val _columnIndexOfEventProperty: Int = getColumnIndexOrThrow(_stmt, "eventProperty")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUploadStatus: Int = getColumnIndexOrThrow(_stmt, "uploadStatus")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _columnIndexOfLastUploadTime: Int = getColumnIndexOrThrow(_stmt, "lastUploadTime")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfMaxRetries: Int = getColumnIndexOrThrow(_stmt, "maxRetries")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _result: MutableList<AnalyticsEventEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AnalyticsEventEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpEventName: String
          _tmpEventName = _stmt.getText(_columnIndexOfEventName)
          val _tmpSrc: Int
          _tmpSrc = _stmt.getLong(_columnIndexOfSrc).toInt()
          val _tmpEventTimestamp: Long
          _tmpEventTimestamp = _stmt.getLong(_columnIndexOfEventTimestamp)
          val _tmpEventParams: String
          _tmpEventParams = _stmt.getText(_columnIndexOfEventParams)
          val _tmpEventProperty: String
          _tmpEventProperty = _stmt.getText(_columnIndexOfEventProperty)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUploadStatus: Int
          _tmpUploadStatus = _stmt.getLong(_columnIndexOfUploadStatus).toInt()
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          val _tmpLastUploadTime: Long?
          if (_stmt.isNull(_columnIndexOfLastUploadTime)) {
            _tmpLastUploadTime = null
          } else {
            _tmpLastUploadTime = _stmt.getLong(_columnIndexOfLastUploadTime)
          }
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpMaxRetries: Int
          _tmpMaxRetries = _stmt.getLong(_columnIndexOfMaxRetries).toInt()
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          _item = AnalyticsEventEntity(_tmpId,_tmpEventId,_tmpEventName,_tmpSrc,_tmpEventTimestamp,_tmpEventParams,_tmpEventProperty,_tmpCreatedAt,_tmpUploadStatus,_tmpUploadAttempts,_tmpLastUploadTime,_tmpPriority,_tmpMaxRetries,_tmpRetryCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts the same rows getUnuploadedBatchEvents lists, without a limit. If this returns 250 and
   * the listing is called with 100, the listing gets the 100 oldest of those 250.
   */
  public override suspend fun getBatchEventCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM analytics_events WHERE uploadStatus = 0 AND src IN (102)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Picks rows with uploadStatus 0 and src 101 or 103, oldest createdAt first, ignoring priority.
   */
  public override suspend fun getUnuploadedRealTimeEvents(limit: Int): List<AnalyticsEventEntity> {
    val _sql: String = "SELECT * FROM analytics_events WHERE uploadStatus = 0 AND src IN (101,103) ORDER BY createdAt ASC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The src values are fixed in the SQL, so only the row cap is bound here.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "eventName")
        val _columnIndexOfSrc: Int = getColumnIndexOrThrow(_stmt, "src")
        val _columnIndexOfEventTimestamp: Int = getColumnIndexOrThrow(_stmt, "eventTimestamp")
        val _columnIndexOfEventParams: Int = getColumnIndexOrThrow(_stmt, "eventParams")
        val _columnIndexOfEventProperty: Int = getColumnIndexOrThrow(_stmt, "eventProperty")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUploadStatus: Int = getColumnIndexOrThrow(_stmt, "uploadStatus")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _columnIndexOfLastUploadTime: Int = getColumnIndexOrThrow(_stmt, "lastUploadTime")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfMaxRetries: Int = getColumnIndexOrThrow(_stmt, "maxRetries")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _result: MutableList<AnalyticsEventEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AnalyticsEventEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpEventName: String
          _tmpEventName = _stmt.getText(_columnIndexOfEventName)
          val _tmpSrc: Int
          _tmpSrc = _stmt.getLong(_columnIndexOfSrc).toInt()
          val _tmpEventTimestamp: Long
          _tmpEventTimestamp = _stmt.getLong(_columnIndexOfEventTimestamp)
          val _tmpEventParams: String
          _tmpEventParams = _stmt.getText(_columnIndexOfEventParams)
          val _tmpEventProperty: String
          _tmpEventProperty = _stmt.getText(_columnIndexOfEventProperty)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUploadStatus: Int
          _tmpUploadStatus = _stmt.getLong(_columnIndexOfUploadStatus).toInt()
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          val _tmpLastUploadTime: Long?
          if (_stmt.isNull(_columnIndexOfLastUploadTime)) {
            _tmpLastUploadTime = null
          } else {
            _tmpLastUploadTime = _stmt.getLong(_columnIndexOfLastUploadTime)
          }
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpMaxRetries: Int
          _tmpMaxRetries = _stmt.getLong(_columnIndexOfMaxRetries).toInt()
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          _item = AnalyticsEventEntity(_tmpId,_tmpEventId,_tmpEventName,_tmpSrc,_tmpEventTimestamp,_tmpEventParams,_tmpEventProperty,_tmpCreatedAt,_tmpUploadStatus,_tmpUploadAttempts,_tmpLastUploadTime,_tmpPriority,_tmpMaxRetries,_tmpRetryCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts the rows getUnuploadedRealTimeEvents lists. Added to getBatchEventCount, it equals
   * getPendingEventCount only when no uploadStatus 0 row has a src other than 101, 102 or 103.
   */
  public override suspend fun getRealTimeEventCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM analytics_events WHERE uploadStatus = 0 AND src IN (101,103)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Selects the complement of getRetryableBatchEvents within uploadStatus 3 or 4 and src 102: rows
   * whose retryCount has reached or passed maxRetries. A row with retryCount 3 and maxRetries 3
   * appears here and not there. Every such row written through this DAO falls into exactly one of
   * the two queries, because both columns are always bound as integers. The order is the same:
   * NULL lastUploadTime first, then oldest.
   */
  public override suspend fun getExceededRetryBatchEvents(limit: Int): List<AnalyticsEventEntity> {
    val _sql: String = "SELECT * FROM analytics_events WHERE uploadStatus IN (3, 4) AND retryCount >= maxRetries AND src IN (102) ORDER BY lastUploadTime ASC, createdAt ASC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // limit caps the rows after ordering, as in the retryable queries.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "eventName")
        val _columnIndexOfSrc: Int = getColumnIndexOrThrow(_stmt, "src")
        val _columnIndexOfEventTimestamp: Int = getColumnIndexOrThrow(_stmt, "eventTimestamp")
        val _columnIndexOfEventParams: Int = getColumnIndexOrThrow(_stmt, "eventParams")
        val _columnIndexOfEventProperty: Int = getColumnIndexOrThrow(_stmt, "eventProperty")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUploadStatus: Int = getColumnIndexOrThrow(_stmt, "uploadStatus")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _columnIndexOfLastUploadTime: Int = getColumnIndexOrThrow(_stmt, "lastUploadTime")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfMaxRetries: Int = getColumnIndexOrThrow(_stmt, "maxRetries")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _result: MutableList<AnalyticsEventEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AnalyticsEventEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpEventName: String
          _tmpEventName = _stmt.getText(_columnIndexOfEventName)
          val _tmpSrc: Int
          _tmpSrc = _stmt.getLong(_columnIndexOfSrc).toInt()
          val _tmpEventTimestamp: Long
          _tmpEventTimestamp = _stmt.getLong(_columnIndexOfEventTimestamp)
          val _tmpEventParams: String
          _tmpEventParams = _stmt.getText(_columnIndexOfEventParams)
          val _tmpEventProperty: String
          _tmpEventProperty = _stmt.getText(_columnIndexOfEventProperty)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUploadStatus: Int
          _tmpUploadStatus = _stmt.getLong(_columnIndexOfUploadStatus).toInt()
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          val _tmpLastUploadTime: Long?
          if (_stmt.isNull(_columnIndexOfLastUploadTime)) {
            _tmpLastUploadTime = null
          } else {
            _tmpLastUploadTime = _stmt.getLong(_columnIndexOfLastUploadTime)
          }
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpMaxRetries: Int
          _tmpMaxRetries = _stmt.getLong(_columnIndexOfMaxRetries).toInt()
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          _item = AnalyticsEventEntity(_tmpId,_tmpEventId,_tmpEventName,_tmpSrc,_tmpEventTimestamp,_tmpEventParams,_tmpEventProperty,_tmpCreatedAt,_tmpUploadStatus,_tmpUploadAttempts,_tmpLastUploadTime,_tmpPriority,_tmpMaxRetries,_tmpRetryCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same split as getExceededRetryBatchEvents, for src 101 or 103. Paired with
   * getRetryableRealTimeEvents, it splits every uploadStatus 3 or 4 row of those src values into
   * exactly one of the two lists.
   */
  public override suspend fun getExceededRetryRealTimeEvents(limit: Int): List<AnalyticsEventEntity> {
    val _sql: String = "SELECT * FROM analytics_events WHERE uploadStatus IN (3, 4) AND retryCount >= maxRetries AND src IN (101,103) ORDER BY lastUploadTime ASC, createdAt ASC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // limit is the sole parameter; a value of 0 returns an empty list without reading any
        // rows.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "eventName")
        val _columnIndexOfSrc: Int = getColumnIndexOrThrow(_stmt, "src")
        val _columnIndexOfEventTimestamp: Int = getColumnIndexOrThrow(_stmt, "eventTimestamp")
        val _columnIndexOfEventParams: Int = getColumnIndexOrThrow(_stmt, "eventParams")
        val _columnIndexOfEventProperty: Int = getColumnIndexOrThrow(_stmt, "eventProperty")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUploadStatus: Int = getColumnIndexOrThrow(_stmt, "uploadStatus")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _columnIndexOfLastUploadTime: Int = getColumnIndexOrThrow(_stmt, "lastUploadTime")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfMaxRetries: Int = getColumnIndexOrThrow(_stmt, "maxRetries")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _result: MutableList<AnalyticsEventEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AnalyticsEventEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpEventName: String
          _tmpEventName = _stmt.getText(_columnIndexOfEventName)
          val _tmpSrc: Int
          _tmpSrc = _stmt.getLong(_columnIndexOfSrc).toInt()
          val _tmpEventTimestamp: Long
          _tmpEventTimestamp = _stmt.getLong(_columnIndexOfEventTimestamp)
          val _tmpEventParams: String
          _tmpEventParams = _stmt.getText(_columnIndexOfEventParams)
          val _tmpEventProperty: String
          _tmpEventProperty = _stmt.getText(_columnIndexOfEventProperty)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUploadStatus: Int
          _tmpUploadStatus = _stmt.getLong(_columnIndexOfUploadStatus).toInt()
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          val _tmpLastUploadTime: Long?
          if (_stmt.isNull(_columnIndexOfLastUploadTime)) {
            _tmpLastUploadTime = null
          } else {
            _tmpLastUploadTime = _stmt.getLong(_columnIndexOfLastUploadTime)
          }
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpMaxRetries: Int
          _tmpMaxRetries = _stmt.getLong(_columnIndexOfMaxRetries).toInt()
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          _item = AnalyticsEventEntity(_tmpId,_tmpEventId,_tmpEventName,_tmpSrc,_tmpEventTimestamp,_tmpEventParams,_tmpEventProperty,_tmpCreatedAt,_tmpUploadStatus,_tmpUploadAttempts,_tmpLastUploadTime,_tmpPriority,_tmpMaxRetries,_tmpRetryCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Holds no state; it only answers Room's question about which type converters this DAO needs.
   */
  public companion object {
    /**
     * Returns an empty list because every field is bound with bindLong, bindText or bindNull and
     * read back with getLong or getText, so no type converter takes part.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
