/*
 * Wraps the database's record and mark DAOs in one singleton. Callers change a RecordEntity in
 * memory, then the whole row is written back through updateRecord. A record goes from insert,
 * through endRecord (which saves nothing) and saveRecordFile, to upload progress writes. Deletion
 * removes marks first, then the local video file, then the row. Upload stop and delete requests
 * are passed on to RecordUploadService.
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
     * Both DAOs are taken once, on first use of the object, from the database built with the
     * context LeiaBoxUtils returns.
     */
    private val recordDao = RecordDatabase.getDatabase(LeiaBoxUtils.getContext()).recordDao()
    private val markDao = RecordDatabase.getDatabase(LeiaBoxUtils.getContext()).markDao()
    suspend fun createNewRecord(record: RecordEntity): Long? {
        return recordDao.insert(record)
    }

    /**
     * A null record makes this and the other nullable updates below return without writing
     * anything.
     */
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

    /**
     * Unlike the neighbouring updates, this one takes a non-null record, so callers must check for
     * null themselves.
     */
    fun updateTargetId(record: RecordEntity, targetId: String, videoUrl: String) {
        record.targetId = targetId
        record.videoUri = videoUrl
        recordDao.updateRecord(record)
    }

    fun updateUploadBytes(record: RecordEntity?, uploadBytes: Long) {
        record ?: return
        record.uploadedBytes = uploadBytes
        // Each progress write also stamps uploadTime with the current wall-clock milliseconds.
        record.uploadTime = System.currentTimeMillis()
        recordDao.updateRecord(record)
    }

    fun deleteByRecordId(recordId: Long) {
        // Marks are deleted by id first, so they go even when no record row is found for that id.
        markDao.deleteAll(recordId)
        val record = recordDao.queryByRecordId(recordId)
        record?.let { re ->
            FileUtils.deleteFile(re.localVideoFilePath)
            recordDao.delete(re)
        }
    }

    /**
     * Only sets fields on the given object. The caller must persist it, for example through
     * saveRecordFile, which writes the row. recordTime is stored as the duration unchanged.
     */
    fun endRecord(record: RecordEntity?, recordTime: Long): RecordEntity? {
        record ?: return null
        val current = System.currentTimeMillis()
        record.endTimeLong = current
        record.endTime = TimeUtils.milliseconds2String(current)
        record.duration = recordTime
        return record
    }

    /**
     * Returns the record id, or -1 for a null record. It sets totalBytes from the file's current
     * length and resets uploadedBytes to 0, so progress is counted afresh against the new file.
     */
    fun saveRecordFile(record: RecordEntity?, localVideoPath: String): Long {
        record ?: return -1
        record.localVideoFilePath = localVideoPath
        DebugUtils.logI("saveRecordFile:$localVideoPath")
        val fileMd5String = FileUtils.getFileMD5String(File(localVideoPath))
        record.fileMd5String = fileMd5String
        record.totalBytes = File(localVideoPath).length()
        record.uploadedBytes = 0L
        recordDao.updateRecord(record)
        return record.id
    }

    fun getRecordById(id: Long):RecordEntity?{
        return recordDao.queryByRecordId(id)
    }
    fun getLastRecord():RecordEntity?{
        return recordDao.getLastRecord()
    }

    suspend fun resumeUploadStatus() {
        recordDao.resumeUploadStatus()
    }

    suspend fun resumeAllStatus() {
        recordDao.resumeAllStatus()
    }
    suspend fun getUploadList(): MutableList<RecordEntity> {
        // Only records for the current MiriRenPS number are returned.
        return recordDao.getUploadList(MiriRenPS.currentNo)
    }

    /**
     * Mark
     */
    suspend fun insertMark(mark: MarkEntity) {
        markDao.insert(mark)
    }

    fun queryMarkListByRecordId(recordId: Long): MutableList<MarkEntity> {
        return markDao.queryMarkListByRecordId(recordId)
    }
    /**
     * Here recordId is a String, unlike the Long ids taken by the DAO-backed methods above.
     */
    fun stopUpload(recordId: String) {
        RecordUploadService.stopUpload(recordId)
    }

    fun deleteUpload(recordId: String) {
        RecordUploadService.deleteUpload(recordId)
    }
}
