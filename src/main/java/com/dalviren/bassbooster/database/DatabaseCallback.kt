/*
 * Seeds the database whenever Room first creates it, or after a destructive migration if the
 * rebuilt database reports version 1. In both cases it launches AppDatabase.initialDatabaseSetup
 * on the IO dispatcher.
 */
package com.dalviren.bassbooster.database

import android.content.Context
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dalviren.bassbooster.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DatabaseCallback(private val context: Context): RoomDatabase.Callback() {

    override fun onCreate(db: SupportSQLiteDatabase) {
        super.onCreate(db)
        AppUtils.logWarning("AppDatabase", "AppDatabase.onCreate()")
        // This coroutine runs in its own new scope, so onCreate returns before setup finishes.
        // Nothing keeps a reference to the scope or cancels it.
        CoroutineScope(Dispatchers.IO).launch {
            AppDatabase.initialDatabaseSetup(
                context
            )

            AppUtils.logWarning("AppDatabase", "AppDatabase.onCreate() is done!")
        }
    }

    override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
        super.onDestructiveMigration(db)
        AppUtils.logWarning("AppDatabase", "AppDatabase.onDestructiveMigration()")
        AppUtils.logWarning("AppDatabase", "Version: ${db.version}")
        // Other version numbers get no reseeding.
        if(db.version == 1) {
            CoroutineScope(Dispatchers.IO).launch {
                AppDatabase.initialDatabaseSetup(
                    context
                )

                AppUtils.logWarning("AppDatabase", "AppDatabase.onDestructiveMigration() is done!")
            }
        }
    }
}
