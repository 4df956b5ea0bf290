/*
 * Room access to mark_table, where each mark belongs to one record through markedRecordId.
 */
package com.cysavan.hileiaps.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.cysavan.hileiaps.database.entity.MarkEntity

@Dao
interface MarkDao {


    /**
     * REPLACE means a mark whose id already exists overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(event: MarkEntity)



    @Query("SELECT * FROM mark_table WHERE markedRecordId = :recordId")
    fun queryMarkListByRecordId(recordId: Long): List<MarkEntity>



    @Query("DELETE FROM mark_table where markedRecordId = :recordId")
    fun deleteAll(recordId: Long)
}
