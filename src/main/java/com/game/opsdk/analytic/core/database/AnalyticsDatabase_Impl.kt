/*
 * Supplies the concrete database behind AnalyticsDatabase. It creates, drops and validates the
 * analytics_events table, and it hands out one shared DAO. When the database is opened, the live
 * table is compared with the column list expected here, and any mismatch fails validation. The
 * invalidation tracker, clearAllTables and the type-converter map all name this same table. A new
 * table therefore has to be added in each of those places as well as in createAllTables and
 * onValidateSchema. No migrations or auto-migrations are registered, so the schema stays at
 * version 1.
 */
package com.game.opsdk.analytic.core.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
public class AnalyticsDatabase_Impl : AnalyticsDatabase() {
  /**
   * The DAO is built on the first call to analyticsEventDao and then reused, so every caller
   * shares one instance bound to this database.
   */
  private val _analyticsEventDao: Lazy<AnalyticsEventDao> = lazy {
    AnalyticsEventDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The version argument 1 must match the version on AnalyticsDatabase. The first string is the
    // same value that createAllTables writes into room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "33e99962ebdc1d0963185cbd03c2d50d", "2ec40937f88bea2bb77fb668bbe1fe08") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Columns and nullability here must agree with onValidateSchema, where lastUploadTime is
        // the only nullable column. IF NOT EXISTS makes this a no-op when the table is already
        // present.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `analytics_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventId` TEXT NOT NULL, `eventName` TEXT NOT NULL, `src` INTEGER NOT NULL, `eventTimestamp` INTEGER NOT NULL, `eventParams` TEXT NOT NULL, `eventProperty` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `uploadStatus` INTEGER NOT NULL, `uploadAttempts` INTEGER NOT NULL, `lastUploadTime` INTEGER, `priority` INTEGER NOT NULL, `maxRetries` INTEGER NOT NULL, `retryCount` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Stores the identity under the fixed row id 42. INSERT OR REPLACE overwrites that row
        // instead of adding a second one.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '33e99962ebdc1d0963185cbd03c2d50d')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Only analytics_events is dropped; room_master_table is left in place.
        connection.execSQL("DROP TABLE IF EXISTS `analytics_events`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts change tracking on this connection, which is what lets the Flow returned by
        // getAllEvents re-emit after writes to the table.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Full-text-search sync triggers are removed before any migration step runs.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsAnalyticsEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Each Column holds the name, the SQL type, the not-null flag and the primary-key
        // position. Only id has position 1; the other columns use 0, meaning they are not part of
        // the key.
        _columnsAnalyticsEvents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAnalyticsEvents.put("eventId", TableInfo.Column("eventId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAnalyticsEvents.put("eventName", TableInfo.Column("eventName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAnalyticsEvents.put("src", TableInfo.Column("src", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAnalyticsEvents.put("eventTimestamp", TableInfo.Column("eventTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAnalyticsEvents.put("eventParams", TableInfo.Column("eventParams", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAnalyticsEvents.put("eventProperty", TableInfo.Column("eventProperty", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAnalyticsEvents.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAnalyticsEvents.put("uploadStatus", TableInfo.Column("uploadStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAnalyticsEvents.put("uploadAttempts", TableInfo.Column("uploadAttempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // notNull is false only for this column, matching the nullable lastUploadTime in
        // createAllTables.
        _columnsAnalyticsEvents.put("lastUploadTime", TableInfo.Column("lastUploadTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAnalyticsEvents.put("priority", TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAnalyticsEvents.put("maxRetries", TableInfo.Column("maxRetries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAnalyticsEvents.put("retryCount", TableInfo.Column("retryCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAnalyticsEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAnalyticsEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAnalyticsEvents: TableInfo = TableInfo("analytics_events", _columnsAnalyticsEvents, _foreignKeysAnalyticsEvents, _indicesAnalyticsEvents)
        // Reads the columns, foreign keys and indices of the table as it exists on disk, so they
        // can be compared with the expected shape.
        val _existingAnalyticsEvents: TableInfo = read(connection, "analytics_events")
        // Any difference, such as a missing column, a changed type or an added index, fails
        // validation. The message then prints the expected shape followed by the found shape.
        if (!_infoAnalyticsEvents.equals(_existingAnalyticsEvents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |analytics_events(com.game.opsdk.analytic.core.database.AnalyticsEventEntity).
              | Expected:
              |""".trimMargin() + _infoAnalyticsEvents + """
              |
              | Found:
              |""".trimMargin() + _existingAnalyticsEvents)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only analytics_events is observed; no shadow tables or views are mapped.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "analytics_events")
  }

  public override fun clearAllTables() {
    // false tells performClear that the schema has no foreign keys, so every row is deleted
    // without deferring constraint checks.
    super.performClear(false, "analytics_events")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // The DAO's required converter classes are registered under the DAO type so they can be
    // matched against the converters supplied to the builder.
    _typeConvertersMap.put(AnalyticsEventDao::class, AnalyticsEventDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    // Empty because no auto-migration specs are declared.
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    // No auto-migrations exist, so a version change would need migrations supplied to the builder.
    return _autoMigrations
  }

  public override fun analyticsEventDao(): AnalyticsEventDao = _analyticsEventDao.value
}
