/*
 * Provides one shared Room database named "main", holding presets, their associations and
 * association exclusions. It is built lazily under a lock. When Room creates the database or
 * rebuilds it destructively, DatabaseCallback calls initialDatabaseSetup, which seeds and imports
 * presets and then migrates preferences.
 */
package com.dalviren.bassbooster.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.dalviren.bassbooster.audiofx.PreferenceStore
import com.dalviren.bassbooster.presets.Preset
import com.dalviren.bassbooster.presets.PresetAssociation
import com.dalviren.bassbooster.presets.PresetAssociationExclusion
import com.dalviren.bassbooster.presets.PresetDao

@Database(entities = [Preset::class, PresetAssociation::class, PresetAssociationExclusion::class], version = 1, exportSchema = false)
@TypeConverters(Preset.PresetTypeConverter::class)
abstract class AppDatabase: RoomDatabase() {

    abstract fun presetDao(): PresetDao

    companion object {

        private var INSTANCE: AppDatabase? = null

        /**
         * Only the first call builds the database; later calls return the stored INSTANCE. Locking
         * on the companion stops two threads from both building one. The application context is
         * passed so the singleton does not keep a shorter-lived context.
         */
        fun getInstance(context: Context): AppDatabase {

            synchronized(this) {

                if(INSTANCE == null) {

                    val databaseBuilder = Room.databaseBuilder(
                            context.applicationContext,
                            AppDatabase::class.java,
                            "main")

                    // With no migrations supplied, a schema version change drops and recreates the
                    // tables instead of failing, and Room then calls onDestructiveMigration on the
                    // callback.
                    databaseBuilder.fallbackToDestructiveMigration()

                    val databaseCallback = DatabaseCallback(
                        context
                    )

                    databaseBuilder.addCallback(
                        databaseCallback
                    )

                    INSTANCE = databaseBuilder.build()
                }

                // INSTANCE is assigned inside this same lock, so the non-null assertion holds.
                return (INSTANCE!!)
            }
        }

        /**
         * The steps run in sequence, and migrateToV5 goes last so it receives every preset read
         * after the population and import calls.
         */
        suspend fun initialDatabaseSetup(context: Context) {
            val dao = PresetDaoProvider.createRepository(
                context
            )
            dao.populateWithBuiltInPresets(
                context
            )
            dao.importV3CustomPresets(
                context
            )

            dao.importV3Associations(context)

            val preferenceStore = PreferenceStore(context)
            val allPresets = dao.getAllPresetsAndBands().map { it.preset }
            preferenceStore.migrateToV5(allPresets)
        }
    }
}
