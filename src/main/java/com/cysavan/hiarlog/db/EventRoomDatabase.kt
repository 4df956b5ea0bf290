/*
 * Keeps one shared Room database for the event table, built on the first call that passes a
 * non-null context. After that, every caller gets the same instance, and the event DAO comes from
 * it. A null context before the first build returns null instead of a database.
 */
package com.cysavan.hiarlog.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.cysavan.hiarlog.db.dao.EventDao
import com.cysavan.hiarlog.db.entity.EventEntity

@Database(entities = [EventEntity::class], version = 1, exportSchema = false)
abstract class EventRoomDatabase : RoomDatabase() {
    abstract fun eventDao(): EventDao

    companion object {
        @Volatile
        private var INSTANCE: EventRoomDatabase? = null
        /**
         * 1 单例模式获取数据库实例,带上下文
         */
        @JvmStatic
        fun getDatabase(context: Context?): EventRoomDatabase? {
            // Fast path: reads the volatile field once, so callers after the first build never
            // take the lock.
            var jumpInstance = INSTANCE
            //1 先判断实例是否为null；不为null，则不用加锁
            if (jumpInstance != null) return jumpInstance
            //2 为null，再进行加锁后创建实例
            synchronized(this) {
                // Checks again under the lock, because another thread may have built the instance
                // while this one waited.
                INSTANCE?.let { return it }
                if (context == null) return null
                val tempInstance = Room.databaseBuilder(
                    context.applicationContext,
                    EventRoomDatabase::class.java, "event_database"
                ).allowMainThreadQueries() // 允许在UI线程中操作，强烈不建议：有可能ANR
                    .build()
                    INSTANCE = tempInstance
                return INSTANCE
            }
        }
    }
}
