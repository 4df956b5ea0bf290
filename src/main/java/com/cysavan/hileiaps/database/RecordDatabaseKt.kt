/*
 * Room migration from schema version 1 to 2 that adds a banner_bean table.
 */
@file:JvmName("RecordDatabaseKt")

package com.cysavan.hileiaps.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // IF NOT EXISTS lets this run on a database that already has the table without failing.
        database.execSQL("CREATE TABLE IF NOT EXISTS `banner_bean` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `desc` TEXT NOT NULL, `id` INTEGER NOT NULL, `imagePath` TEXT NOT NULL, `isVisible` INTEGER NOT NULL, `order` INTEGER NOT NULL, `title` TEXT NOT NULL, `type` INTEGER NOT NULL, `url` TEXT NOT NULL, `file_path` TEXT NOT NULL)")
    }
}
