/*
 * Runs one upload of a record's local video file as a Runnable, sending it in chunks and reporting
 * to observers. init must come first: it stores the context, parameters and observers that the
 * lateinit fields need. run then checks that the file exists, hashes it, restores the saved byte
 * offset and calls startUpload. Subclasses send each chunk in uploadFrame and report back through
 * frameUpload, uploadFileSuccess, uploadSuccess or onUploadFailure. A volatile status field,
 * mostly changed through the synchronized moveToStatus, stops further work once the upload is
 * finished, deleted, canceled, stopped or failed.
 */
package com.cysavan.hileiaps.upload.task

import android.content.Context
import com.cysavan.hileiaps.database.entity.RecordEntity
import com.cysavan.hileiaps.database.utils.RecordDataUtils
import com.cysavan.hileiaps.manager.data.UploadEventEntity
import com.cysavan.hileiaps.upload.UploadTaskObserver
import com.cysavan.hileiaps.upload.UploadTaskParameters
import com.cysavan.hileiaps.upload.data.UploadInfo
import com.cysavan.hileiaps.upload.data.UploadStatus
import com.cysavan.hileiaps.upload.exception.FileNotFoundException
import com.cysavan.hileiaps.upload.exception.UploadError
import com.cysavan.hileiaps.upload.exception.UserCancelledUploadException
import com.cysavan.hileiaps.upload.exception.UserRemoveUploadException
import com.cysavan.hileiaps.upload.exception.UserStoppedUploadException
import com.cysavan.hileiaps.upload.logger.UploadServiceLogger
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.publiclib.event.CysavanEvent
import com.cysavan.publiclib.utils.FileUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import okio.ByteString
import okio.ByteString.Companion.toByteString

abstract class UploadTask : Runnable, IUploadTask {

    /**
     * Byte offset already sent. It is seeded from the record, raised by frameUpload and used as
     * the skip offset each time the file is reopened.
     */
    var uploadedBytes: Long = 0
    private var totalBytes: Long = 0
    var fileMd5String: String = ""
    /**
     * Controls the read loop. It is set true at the start of each realUpload and cleared at end of
     * file, on failure, and on cancel, stop or delete.
     */
    private val shouldContinue = AtomicBoolean(true)
    /**
     * One-shot latch used by takeCompletion, so onCompleted reaches observers at most once across
     * the success and error paths.
     */
    private var isComplete = true
    protected lateinit var context: Context
    lateinit var params: UploadTaskParameters
    /**
     * Counts retries for the task's whole life and is never reset.
     */
    private var retryCount = 0
    /**
     * Taken when the object is built, not when run starts.
     */
    private val startTime = Date().time
    /**
     * Volatile so that a status written by cancel, stop or delete on another thread is seen by the
     * read loop's isStoppedUploadStatus check.
     */
    @Volatile
    private var uploadStatus = UploadStatus.INVALID
    private val observers = ArrayList<UploadTaskObserver>(2)

    //默认分片上传大小
    protected open var chunkSize = 1024 * 1024

    override fun run() {
        upload()
    }

    /**
     * Must run before run(), because context and params are lateinit. performInitialization is the
     * subclass hook and runs after the fields are set.
     */
    @Throws(IOException::class)
    fun init(context: Context, taskParams: UploadTaskParameters, vararg taskObservers: UploadTaskObserver) {

        this.context = context
        params = taskParams
        this.observers.addAll(taskObservers)
        performInitialization()
    }

    private fun upload() {
        UploadServiceLogger.debug(TAG, params.uploadId) {
            "real start upload"
        }
        // A task that was already stopped, canceled, deleted or failed before it ran does nothing
        // here.
        if (!moveToStatus(UploadStatus.UPLOADING)) {
            return
        }
        // Marks the record with status 1 both in memory and in storage.
        params.record.uploadStatus = 1
        RecordDataUtils.updateRecordStatus(params.record, 1)
        uploadInit()
    }

    private fun uploadInit() {
        // A null, empty or missing file path fails the task with code 2.
        if (ExtUtils.isNullString(params.record.localVideoFilePath) || !FileUtils.isFileExists(params.record.localVideoFilePath)) {
            uploadError(2, FileNotFoundException())
            return
        }
        if (isStoppedUploadStatus()) {
            return
        }
        UploadServiceLogger.debug(TAG, params.uploadId) {
            "uploadInit start" + params.record.uploadStatus + ',' + params.record.localVideoFilePath
        }
        // The MD5 is computed over the whole file on this thread before startUpload.
        fileMd5String = FileUtils.getFileMD5String(params.record.localVideoFilePath?.let { File(it) })
        resetUploadedBytes()
        startUpload()
    }

    /**
     * 获取初始化时，已上传的字节
     */
    private fun resetUploadedBytes() {
        // Resumes from the byte count saved in the record. The total size comes from the file's
        // length, or is 0 when there is no path.
        uploadedBytes = params.record.uploadedBytes.toLong()
        totalBytes = params.record.localVideoFilePath?.let { File(it).length() } ?: 0L
    }

    /**
     * 开始上传
     */
    fun uploadStart() {
        UploadServiceLogger.debug(TAG, params.uploadId) {
            "enter uploadStart"
        }
        if (isStoppedUploadStatus()) {
            return
        }
        // Posts event code 1 with the current offset before any chunk is read.
        CysavanEvent.get().post("uploadEvent", UploadEventEntity(params.record.id, uploadedBytes, 1))
        realUpload()
    }

    //正式上传
    private fun realUpload() {
        // One buffer is reused for every read, and only the first bytesRead bytes of it are
        // wrapped for uploadFrame.
        val byteArray = ByteArray(chunkSize)
        params.record.localVideoFilePath?.let { FileInputStream(File(it)) }.use {

            DebugUtils.logI("skip uploadedBytes:$uploadedBytes", 1)
            // Skips the part already sent. For example, with uploadedBytes 3145728 and a chunkSize
            // of 1048576, reading starts at the fourth chunk.
            it!!.skip(uploadedBytes)
            shouldContinue.set(true)
            while (shouldContinue.get() && !isStoppedUploadStatus()) {
                try {
                    val bytesRead = it.read(byteArray)
                    DebugUtils.logI("UploadTask bytesRead:$bytesRead", 1)
                    // A read of 0 or -1 is treated as end of file. The flag is cleared before
                    // endUpload runs, so the loop ends afterwards.
                    if (bytesRead > 0) {
                        uploadFrame(byteArray.toByteString(0, bytesRead))
                    } else {
                        shouldContinue.set(false)
                        endUpload()
                    }
                } catch (ex: Exception) {
                    // Catches errors from both the read and the subclass's uploadFrame.
                    onUploadFailure(ex)
                }
            }
        }
    }

    /**
     * 上传失败
     */
    protected fun onUploadFailure(paramException: Exception) {
        // Failures that arrive after the task is stopped, canceled, deleted, failed or finished
        // are ignored.
        if (isStoppedUploadStatus()) {
            return
        }
        shouldContinue.set(false)
        UploadServiceLogger.error(TAG, params.uploadId) {
            "uploadVideo error:" + paramException.message
        }
        // With retryCount at 0 and then 1, two retries are allowed, so there are three attempts in
        // all. Each retry reopens the file at uploadedBytes and runs nested inside the failing
        // loop's catch. The outer loop then exits, because the inner loop returns only after the
        // flag is cleared or the status has stopped.
        if (retryCount < 2) {
            val retryMessage = "retry upload count $retryCount"
            UploadServiceLogger.debug(TAG, params.uploadId) {
                retryMessage
            }
            retryCount++
            realUpload()
        } else {
            // After the last retry fails, the task fails with code 3.
            uploadError(3, paramException)
        }
    }

    /**
     * Any other status, such as INVALID, UPLOADING or UPLOAD_FILE_SUCCESS, counts as still
     * running.
     */
    private fun isStoppedUploadStatus(): Boolean {

        when {
            uploadStatus == UploadStatus.FINISHED || uploadStatus == UploadStatus.DELETE -> {
                return true
            }

            uploadStatus == UploadStatus.CANCELED || uploadStatus == UploadStatus.STOP -> {
                return true
            }

            uploadStatus == UploadStatus.ERROR -> {
                return true
            }

            else -> {
                return false
            }
        }
    }

    /**
     * 视频上传失败
     */
    protected fun uploadError(paramInt: Int, throwable: Throwable) {
        // Only the first error moves the task to ERROR. Later calls return here without writing
        // the record or posting again.
        if (!moveToStatus(UploadStatus.ERROR)) {
            return
        }
        UploadServiceLogger.error(TAG, params.uploadId) {
            "uploadError paramInt:$paramInt error:${throwable.message}"
        }
        // Writes record status 3, posts event code 3, and then hands the real throwable to
        // observers.
        RecordDataUtils.updateRecordStatus(params.record, 3)
        CysavanEvent.get().post("uploadEvent", UploadEventEntity(params.record.id, uploadedBytes, 3))
        onError(throwable)
    }


    /**
     * 取消上传
     */
    private fun cancelUpload() {
        UploadServiceLogger.info(TAG, params.uploadId) {
            "enter cancelUpload"
        }
        // Unlike stop, cancel writes nothing to the record and posts no event.
        if (!moveToStatus(UploadStatus.CANCELED)) {
            return
        }
        shouldContinue.set(false)
        UploadServiceLogger.debug(TAG, params.uploadId) {
            "upload cancelled"
        }
        // onResponseReceived passes a new UploadError to observers, not this exception.
        onResponseReceived(UserCancelledUploadException())
    }

    /**
     * 暂停上传
     */
    private fun stopUpload() {
        UploadServiceLogger.info(TAG, params.uploadId) {
            "enter stopUpload"
        }
        if (!moveToStatus(UploadStatus.STOP)) {
            return
        }
        shouldContinue.set(false)
        // Writes status 4 and posts event code 4. The saved uploadedBytes in the record is left as
        // it is for resetUploadedBytes to read on a later run.
        RecordDataUtils.updateRecordStatus(params.record, 4)
        CysavanEvent.get().post("uploadEvent", UploadEventEntity(params.record.id, uploadedBytes, 4))
        UploadServiceLogger.debug(TAG, params.uploadId) {
            "upload onUserStopUpload"
        }
        onResponseReceived(UserStoppedUploadException())
    }

    /**
     * 删除上传
     */
    private fun removeUpload() {
        UploadServiceLogger.info(TAG, params.uploadId) {
            "enter removeUpload"
        }
        if (!moveToStatus(UploadStatus.DELETE)) {
            return
        }
        shouldContinue.set(false)
        UploadServiceLogger.debug(TAG, params.uploadId) {
            "upload removeUpload"
        }
        // Delete, like cancel, only notifies observers and changes no record.
        onResponseReceived(UserRemoveUploadException())
    }

    /**
     * The base version only notifies onStart. Reading the file begins only when uploadStart is
     * called.
     */
    protected open fun startUpload() {

        doForEachObserver {
            it.onStart(this.uploadInfo)
        }
    }


    /**
     * Called on the run thread once per chunk. frameUpload is what advances and saves the offset,
     * and any exception thrown here goes to onUploadFailure.
     */
    protected abstract fun uploadFrame(buffer: ByteString)

    /**
     * Called once the file has been read to its end.
     */
    protected abstract fun endUpload()

    /**
     * Called from uploadFileSuccess after the status becomes UPLOAD_FILE_SUCCESS.
     */
    protected abstract fun uploadMarkList()

    /**
     * Catches each observer's exception so that one failing observer does not block the rest.
     */
    private fun doForEachObserver(action: (UploadTaskObserver) -> Unit) {
        for (observer in observers) {
            try {
                action(observer)
            } catch (exception: Throwable) {
                DebugUtils.loge("error while dispatching event to observer", 1)
            }
        }
    }

    /**
     * Subclass hook run at the end of init.
     */
    open fun performInitialization() {}

    /**
     * A null exception means success. Otherwise observers get onError with a fresh UploadError.
     */
    private fun onResponseReceived(exception: Exception? = null) {
        UploadServiceLogger.debug(TAG, params.uploadId) {
            "upload ${if (exception == null) "completed" else "error"}"
        }
        if (exception == null) {
            observers.forEach {
                try {
                    it.onSuccess(uploadInfo)
                } catch (exception: Throwable) {
                    //this should not happen
                    DebugUtils.loge("error while dispatching event to observer", 1)
                }
            }

        } else {
            observers.forEach {
                try {
                    it.onError(uploadInfo, UploadError())
                } catch (exception: Throwable) {
                    //this should not happen
                    DebugUtils.loge("error while dispatching event to observer", 1)
                }
            }

        }
        // takeCompletion makes sure onCompleted is sent only once, even if both the success and
        // error paths reach here.
        if (takeCompletion()) {
            observers.forEach {
                try {
                    it.onCompleted(uploadInfo)
                } catch (exception: Throwable) {
                    //this should not happen
                    DebugUtils.loge("error while dispatching event to observer", 1)
                }
            }
        }
    }

    /**
     * Unlike onResponseReceived, this passes the original throwable to each observer.
     */
    protected fun onError(exception: Throwable) {

        val info = uploadInfo

        observers.forEach {
            try {
                it.onError(info, exception)
            } catch (e: Throwable) {
                //this should not happen
                DebugUtils.loge("error while dispatching event to observer", 1)
            }
        }

        if (takeCompletion()) {
            observers.forEach {
                try {
                    it.onCompleted(info)
                } catch (e: Throwable) {
                    //this should not happen
                    DebugUtils.loge("error while dispatching event to observer", 1)
                }
            }
        }
    }

    /**
     * Reached only through updateProgress. Each call takes a fresh uploadInfo snapshot.
     */
    private fun onProgress() {
        val uploadInfo = uploadInfo
        observers.forEach {
            try {
                it.onProgress(uploadInfo)
            } catch (exception: Throwable) {
                //this should not happen
                DebugUtils.loge("error while dispatching event to observer", 1)
            }
        }
    }

    override fun cancel() {
        cancelUpload()
    }

    override fun stop() {
        stopUpload()
    }

    override fun delete() {
        removeUpload()
    }

    override fun isCanceled(): Boolean {
        return uploadStatus == UploadStatus.CANCELED
    }

    override fun isTaskComplete(): Boolean {
        return uploadStatus == UploadStatus.FINISHED;
    }

    override fun isFileComplete(): Boolean {
        return uploadStatus == UploadStatus.UPLOAD_FILE_SUCCESS;
    }

    override fun isFailed(): Boolean {

        return uploadStatus == UploadStatus.ERROR;
    }

    override fun isUploading(): Boolean {
        return uploadStatus == UploadStatus.UPLOADING;
    }


    /**
     * Builds a new snapshot on every access from params and the current byte counters.
     */
    private val uploadInfo: UploadInfo
        get() = UploadInfo(
            params.uploadId,
            startTime,
            this@UploadTask.uploadedBytes.toInt(),
            this@UploadTask.totalBytes.toInt(),
            0,
            0,
            params.record
        )

    @Synchronized
    private fun updateStatus(paramUploadStatus: UploadStatus) {
        this.uploadStatus = paramUploadStatus
    }

    /**
     * Being synchronized on the instance, the check and the status write happen as one step, so
     * only one of two competing transitions, such as cancel and error, wins.
     */
    @Synchronized
    private fun moveToStatus(newStatus: UploadStatus): Boolean {
        if (isStoppedUploadStatus()) {
            return false
        }
        updateStatus(newStatus)
        return true
    }

    /**
     * Returns true only the first time it is called and false after that.
     */
    @Synchronized
    private fun takeCompletion(): Boolean {
        if (!isComplete) {
            return false
        }
        isComplete = false
        return true
    }

    /**
     * 文件上传完成
     */
    protected fun uploadFileSuccess() {
        // If the task has already stopped, this returns without calling uploadMarkList.
        if (!moveToStatus(UploadStatus.UPLOAD_FILE_SUCCESS)) {
            return
        }
        UploadServiceLogger.debug(TAG, params.uploadId) {
            "uploadFileSuccess"
        }
        uploadMarkList()
    }

    private fun updateProgress(progress: Int) {
        onProgress()
        UploadServiceLogger.debug(TAG, params.uploadId) {
            "updateProgress progress:$progress"
        }

    }

    /**
     * Adds the chunk's size to the offset, saves it, and posts code 1. For example, 2097152 plus a
     * 1048576-byte chunk gives 3145728.
     */
    protected fun frameUpload(buffer: ByteString) {
        this.uploadedBytes = uploadedBytes + buffer.size
        RecordDataUtils.updateUploadBytes(params.record, this.uploadedBytes)
        CysavanEvent.get()
            .post("uploadEvent", UploadEventEntity(params.record.id, uploadedBytes, 1))
    }

    protected fun uploadSuccess(record: RecordEntity) {
        DebugUtils.logI("uploadSuccess:${record.id}", 1)
        // Sets FINISHED directly, without the moveToStatus check, so it applies even after a stop
        // or cancel.
        updateStatus(UploadStatus.FINISHED)
        RecordDataUtils.updateRecordStatus(params.record, 2)
        // After writing status 2, removes the stored record by the id of the record passed in.
        RecordDataUtils.deleteByRecordId(record.id)
        CysavanEvent.get().post("uploadEvent", UploadEventEntity(record.id, uploadedBytes, 2))
        onResponseReceived()
    }

    companion object {
        private val TAG = UploadTask::class.java.simpleName
    }
}
