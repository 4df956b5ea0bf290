/*
 * Room access to record_table, where records are inserted, updated singly or in batches, deleted,
 * looked up by id and listed for upload by creator. The upload queries skip rows with status 2 or
 * an empty local video path, with the oldest start time first. The two status resets set status
 * values back to 5.
 */
package com.cysavan.hileiaps.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.cysavan.hileiaps.database.entity.RecordEntity

@Dao
interface RecordDao {


    /**
     * Returns the row id that SQLite assigns, and REPLACE deletes and reinserts any row whose key
     * clashes.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(record: RecordEntity):Long

    @Update
    fun updateRecord(record: RecordEntity):Int

    @Delete
    fun delete(record: RecordEntity):Int


    @Update
    suspend fun updateRecordList(list:List<RecordEntity>):Int


    @Query("SELECT * FROM record_table WHERE id = :recordId limit 1")
    fun queryByRecordId(recordId: Long):RecordEntity?


    @Query("SELECT * FROM record_table WHERE uploadStatus = 5 and localVideoFilePath != '' order by endTime desc limit 1")
    fun getLastRecord():RecordEntity?


    @Query("SELECT * FROM record_table WHERE creater = :createId and localVideoFilePath != '' and uploadStatus != 2 order by startTime asc,uploadStatus desc")
    suspend fun getUploadList(createId: String):List<RecordEntity>?

    @Query("SELECT * FROM record_table WHERE creater = :createId and localVideoFilePath != '' and uploadStatus != 2 order by startTime asc,uploadStatus desc limit :count offset :offset")
    fun getUploadPage(createId: String, offset: Int, count: Int): List<RecordEntity>


    /**
     * Sets every row with status from -1 to 2 inclusive to 5, because between includes both ends.
     */
    @Query("UPDATE  record_table SET uploadStatus= 5 WHERE uploadStatus between -1 and 2")
    suspend fun resumeUploadStatus()




    @Query("UPDATE  record_table SET uploadStatus= 5 WHERE uploadStatus = 2")
    suspend fun resumeAllStatus()


}
