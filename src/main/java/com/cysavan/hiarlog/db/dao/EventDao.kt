/*
 * Declares the suspend Room operations on event_table, and all time arguments are compared with
 * created_at in milliseconds. Callers can insert with replace, read in ascending pages of 20,
 * delete given rows, and purge rows older than a cutoff.
 */
package com.cysavan.hiarlog.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.cysavan.hiarlog.db.entity.EventEntity

/**
 * The read uses a strict greater-than, so passing the last row's created_at continues after it,
 * but other rows with that same timestamp are skipped.
 */
@Dao
interface EventDao {
    /**
     * 插入数据
     * 当插入的数据主键已存在时，直接替换
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(event: EventEntity)

    /**
     * 查询创建时间晚于outTime的最早20条数据
     */
    @Query("SELECT * FROM event_table WHERE created_at > :outTime ORDER BY created_at ASC limit 20")
    suspend fun getLatestEventData(outTime: Long): List<EventEntity>?

    /**
     * 删除
     */
    @Delete
    suspend fun delete(event: List<EventEntity>)

    /**
     * 删除创建时间早于outTime的事件
     */
    @Query("DELETE FROM event_table WHERE created_at < :outTime")
    suspend fun deleteOutTimeEventData(outTime: Long): Int
}
