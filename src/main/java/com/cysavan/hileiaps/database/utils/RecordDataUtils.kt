/*
 * Wraps the record and mark DAOs in a singleton. Each updater changes fields on a passed
 * RecordEntity in memory, then writes the whole entity back with updateRecord; updaters that take
 * a nullable record do nothing on null. endRecord only sets the end fields without saving, so a
 * later updater such as saveRecordFile must persist them. Deleting removes the marks first, then
 * the local video file, then the record row. Both list queries filter by MiriRenPS.currentNo.
 */
package com.cysavan.hileiaps.database.utils

import com.cysavan.hileiaps.database.RecordDatabase
import com.cysavan.hileiaps.database.entity.MarkEntity
import com.cysavan.hileiaps.database.entity.RecordEntity
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.service.RecordUploadService
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.publiclib.utils.FileUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.TimeUtils

import java.io.File

object RecordDataUtils {

    /**
     * Both DAOs are fetched once, when this object is first used, from the database built on
     * LeiaBoxUtils' context.
     */
    private val recordDao =
        RecordDatabase.getDatabase(LeiaBoxUtils.getContext()).recordDao()

    private val markDao =
        RecordDatabase.getDatabase(LeiaBoxUtils.getContext()).markDao()

    suspend fun createNewRecord(record: RecordEntity): Long? {
       return recordDao.insert(record)
    }

    fun updateRecordTitle(record: RecordEntity?, title: String) {
        record ?: return
        record.title = title
        DebugUtils.logI("updateRecordTitle:${record.id}")
        recordDao.updateRecord(record)
    }

    fun updateMarkCount(record: RecordEntity?, count: Int) {
        record ?: return
        record.markCount = count
        recordDao.updateRecord(record)
    }

    fun updateRecordStatus(record: RecordEntity?, status: Int) {
        record ?: return
        record.uploadStatus = status
        recordDao.updateRecord(record)
    }

    fun updateTargetId(record: RecordEntity, targetId: String, videoUrl: String) {
        record.targetId = targetId
        record.videoUri = videoUrl
        recordDao.updateRecord(record)
    }

    fun updateUploadBytes(record: RecordEntity?, uploadBytes: Long) {
        record ?: return
        record.uploadedBytes = uploadBytes
        // uploadTime is stamped with wall-clock millis on each progress write, so it shows when
        // the byte count last changed.
        record.uploadTime = System.currentTimeMillis()
        recordDao.updateRecord(record)
    }

    fun deleteByRecordId(recordId: Long) {
        // Marks are deleted by id even when no record row is found.
        markDao.deleteAll(recordId)
        val record = recordDao.queryByRecordId(recordId)
        if (null != record) {
            FileUtils.deleteFile(record.localVideoFilePath)
            recordDao.delete(record)
        }
    }

    /**
     * endTimeLong and endTime hold the same instant, as millis and as a formatted string; nothing
     * is saved here, so a null input returns null and a non-null one must be persisted by a later
     * update.
     */
    fun endRecord(record: RecordEntity?, recordTime: Long): RecordEntity? {
        record ?: return null
        val endTime = System.currentTimeMillis()
        record.endTimeLong = endTime
        record.endTime = TimeUtils.milliseconds2String(endTime)
        record.duration = recordTime
        return record
    }

    fun saveRecordFile(record: RecordEntity?, localVideoPath: String): Long {
        // Returns -1L for a null record and the record's id otherwise.
        record ?: return -1L
        record.localVideoFilePath = localVideoPath
        DebugUtils.logI("saveRecordFile:${localVideoPath}")
        val md5code = FileUtils.getFileMD5String(File(localVideoPath))
        record.fileMd5String = md5code
        record.totalBytes = File(localVideoPath).length()
        // Upload progress restarts at zero because the file, its MD5 and its size were just
        // replaced.
        record.uploadedBytes = 0L
        recordDao.updateRecord(record)
        return record.id
    }

    fun getRecordById(id: Long): RecordEntity? {
        return recordDao.queryByRecordId(id)
    }

    fun getLastRecord(): RecordEntity? {
        return recordDao.getLastRecord()
    }

    suspend fun resumeUploadStatus() {
        recordDao.resumeUploadStatus()
    }

    suspend fun resumeAllStatus() {
        recordDao.resumeAllStatus()
    }

    /**
     * Only records matching MiriRenPS.currentNo are returned.
     */
    suspend fun getUploadList(): List<RecordEntity> {
        // A null DAO result becomes an empty list.
        return recordDao.getUploadList(MiriRenPS.currentNo) ?: emptyList()
    }

    /**
     * One page of getUploadList: count records from offset.
     */
    fun queryRecordList(offset: Int, count: Int): List<RecordEntity> {
        return recordDao.getUploadPage(MiriRenPS.currentNo, offset, count)
    }

    /**
     * Stops the record's upload, then deletes it with its marks.
     */
    fun deleteRecord(record: RecordEntity) {
        RecordUploadService.deleteUpload(record.id.toString())
        deleteByRecordId(record.id)
    }

    suspend fun insertMark(mark: MarkEntity) {
        markDao.insert(mark)
    }

    fun queryMarkListByRecordId(recordId: Long): List<MarkEntity> {
        return markDao.queryMarkListByRecordId(recordId)
    }

    fun stopUpload(recordId: String) {
        RecordUploadService.stopUpload(recordId)
    }

    fun deleteUpload(recordId: String) {
        RecordUploadService.deleteUpload(recordId)
    }

}
