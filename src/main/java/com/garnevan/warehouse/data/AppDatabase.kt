/*
 * Keeps one Room database per process for routes, stops and location logs, and hands out their
 * DAOs; getDatabase builds it on the first call and returns that same instance afterwards.
 */
package com.garnevan.warehouse.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [LocalRoute::class, LocalStop::class, LocationLog::class],
    version = 9,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun routeDao(): RouteDao
    abstract fun stopDao(): StopDao
    abstract fun locationDao(): LocationDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // A thread that waited on the lock returns the instance the first thread built
                // instead of building a second one.
                INSTANCE?.let { return it }
                // With destructive fallback, a version change that has no migration drops every
                // table, including unsynced logs and dirty stops.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "rams_warehouse_db"
                )
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
