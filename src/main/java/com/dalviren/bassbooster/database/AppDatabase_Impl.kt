/*
 * Supplies Room with the schema and open hook for the preset database. The delegate creates and
 * drops the tables in TABLES, records the opened database and starts change tracking on it, and
 * accepts every schema as valid. The DAO is built on first use and then reused for this database
 * instance.
 */
package com.dalviren.bassbooster.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.dalviren.bassbooster.presets.PresetDao
import com.dalviren.bassbooster.presets.PresetDaoImpl

/**
 * The [AppDatabase] that Room loads by name, written by hand since no annotation processor runs:
 * the tables PresetDaoImpl reads and writes, and the DAO itself.
 */
class AppDatabase_Impl : AppDatabase() {
    private val dao by lazy { PresetDaoImpl(this) }

    override fun presetDao(): PresetDao = dao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Version 1 uses the same fixed string for both identity hashes, so a file written by this
        // helper always matches its stored identity.
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `presets` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `autoDetectName` TEXT, `eqEnabled` INTEGER NOT NULL, `eqMaster` REAL NOT NULL, `bbEnabled` INTEGER NOT NULL, `bbStrength` INTEGER NOT NULL, `vzEnabled` INTEGER NOT NULL, `vzStrength` INTEGER NOT NULL, `rvEnabled` INTEGER NOT NULL, `rvStrength` INTEGER NOT NULL, `volume` REAL NOT NULL, `controlEQ` INTEGER NOT NULL, `controlBB` INTEGER NOT NULL, `controlRV` INTEGER NOT NULL, `controlVZ` INTEGER NOT NULL, `controlVolume` INTEGER NOT NULL, `builtIn` INTEGER NOT NULL, `position` INTEGER NOT NULL, `legacyId` INTEGER NOT NULL)")
                // No foreign keys tie bands or associations to presets, so deleting a preset row
                // leaves their rows in place unless the DAO removes them.
                db.execSQL("CREATE TABLE IF NOT EXISTS `bands` (`bandId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `presetId` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `cutoffFrequency` REAL NOT NULL, `gain` REAL NOT NULL)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `associations` (`associationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `presetId` INTEGER NOT NULL, `title` TEXT, `artist` TEXT, `album` TEXT, `genre` TEXT)")
                // SQLite treats NULLs as distinct in a unique index, so two associations with the
                // same preset and the same fields both fit when any of those fields is null.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_associations_presetId_title_artist_album_genre` ON `associations` (`presetId`, `title`, `artist`, `album`, `genre`)")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                for (table in TABLES) db.execSQL("DROP TABLE IF EXISTS `$table`")
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                mCallbacks?.forEach { it.onCreate(db) }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // mDatabase is set before the tracker starts and before the callbacks run, so both
                // of them see the open database.
                mDatabase = db
                internalInitInvalidationTracker(db)
                mCallbacks?.forEach { it.onOpen(db) }
            }

            override fun onValidateSchema(db: SupportSQLiteDatabase) = RoomOpenHelper.ValidationResult(true, null)
        }, "bassbooster-presets-1", "bassbooster-presets-1")
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
        )
    }

    override fun createInvalidationTracker() = InvalidationTracker(this, HashMap(), HashMap(), *TABLES)

    /**
     * The rows go but the tables stay, and with AUTOINCREMENT, SQLite keeps counting ids from the
     * old highest value.
     */
    override fun clearAllTables() {
        val db = openHelper.writableDatabase
        for (table in TABLES) db.execSQL("DELETE FROM `$table`")
    }

    companion object {
        private val TABLES = arrayOf("presets", "bands", "associations")
    }
}
