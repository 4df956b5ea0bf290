/*
 * Room database at schema version 1 over the mark and record tables, shared as one lazily built
 * instance per process.
 */
package com.cysavan.hileiaps.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.cysavan.hileiaps.database.entity.MarkEntity
import com.cysavan.hileiaps.database.entity.RecordEntity

@Database(entities = [MarkEntity::class,RecordEntity::class], version = 1, exportSchema = false)
abstract class RecordDatabase : RoomDatabase() {

    abstract fun markDao(): MarkDao

    abstract fun recordDao(): RecordDao

    companion object {

        /**
         * Volatile so that threads reading outside the lock see the instance once it is stored.
         */
        @Volatile
        private var INSTANCE: RecordDatabase? = null

         fun getDatabase(context: Context): RecordDatabase {
            return INSTANCE ?: synchronized(this) {
                 // Checked again under the lock so that callers racing past the first check build
                 // only one database.
                 INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    RecordDatabase::class.java,
                    "record_database"
                )
                    .allowMainThreadQueries()
                    .build()
                    .also { INSTANCE = it }
            }

        }
    }
}
