/*
 * Uploads one recording's video file to the server in three phases (start, per-chunk frame upload,
 * end), then sends the recording's marks and metadata as tags. The file is identified to the
 * server by fileMd5String, and uploadedBytes from the base class is the resume offset sent with
 * each chunk. startUpload either hands off to the base class's uploadStart or, when the server
 * needs no upload, goes straight to uploadFileSuccess. Each phase checks connectivity first and
 * reports errors with a fixed code: 2 at start, 4 at end, 5 for marks. Every network call uses a
 * synchronous execute(), so each method blocks its calling thread.
 */
package com.cysavan.hileiaps.upload.task

import com.cysavan.hileiaps.database.entity.MarkEntity
import com.cysavan.hileiaps.database.utils.RecordDataUtils
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.data.UploadEventEntity
import com.cysavan.hileiaps.upload.exception.FileNotFoundException
import com.cysavan.hileiaps.upload.exception.NetworkErrorException
import com.cysavan.hileiaps.upload.exception.RecordUploadException
import com.cysavan.hileiaps.upload.net.apiRecordService
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.publiclib.event.CysavanEvent
import com.cysavan.publiclib.utils.FileUtils
import com.cysavan.publiclib.utils.GsonUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.NetworkUtils

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import okio.ByteString

class RetrofitUploadTask : UploadTask() {

    /**
     * Not read in this class; 5 * 1024 * 1024 is 5,242,880 bytes.
     */
    override var chunkSize: Int = 5 * 1024 * 1024//5Mb

    companion object {
        private val TAG: String = RetrofitUploadTask::class.java.simpleName
    }

    /**
     * Phase one: asks the server whether this file still needs uploading and, if it does, whether
     * the saved resume offset is still usable.
     */
    override fun startUpload() {
        // The base setup runs before the connectivity check, so it also runs when this method then
        // fails on a missing network.
        super.startUpload()
        if (!NetworkUtils.isConnected(LeiaBoxUtils.getContext().getApplicationContext())) {
            uploadError(2, NetworkErrorException())
            return
        }

        val record = params.record
        try {
            DebugUtils.logI(
                "start:" + record.uploadStatus + ',' + record.localVideoFilePath,
                1
            )
            // Size and file name come from the local video path and are sent with the MD5 and
            // MiriRenPS.currentNo.
            val fileSize: Long = FileUtils.getFileLength(record.localVideoFilePath)
            val videoName: String = FileUtils.getFileName(record.localVideoFilePath)
            // A null body, for example on a non-2xx response, falls through to the error branch
            // with retCode -1 and an empty message.
            val responseStart = apiRecordService.startUpload(
                fileMd5String,
                fileSize,
                videoName, MiriRenPS.currentNo
            ).execute()
            val startResponse = responseStart.body()
            // uploadMark true leads to a chunked upload; uploadMark false leads to the file
            // success path.
            if (startResponse != null && startResponse.retCode == 0 && startResponse.uploadMark == true) {
                // A zero uploadTime skips the expiry check, so any saved uploadedBytes are kept as
                // the resume offset.
                if (record.uploadTime != 0L) {
                    val uploadEnd = startResponse.data
                    if (uploadEnd != null) {
                        // For example, an uploadTime 3,000,000 ms in the past gives 3000 seconds.
                        val duration: Int =
                            ((System.currentTimeMillis() - record.uploadTime) / 1000).toInt()
                        // Only two thirds of the server's expire is allowed. For example, expire
                        // 3600 gives 2400 seconds, so an upload started more than 2400 seconds ago
                        // has its uploaded bytes reset to 0, in memory and in the database.
                        val expire = uploadEnd.expire * 2 / 3
                        DebugUtils.logI(TAG + " expire:" + expire, 1)
                        // Integer division rounds down, so an expire of 100 allows 66 seconds.
                        if (expire < duration) {
                            // After this reset, the first uploadFrame sends pos 0.
                            uploadedBytes = 0
                            RecordDataUtils.updateUploadBytes(params.record, 0)
                        }
                    }
                }
                uploadStart()
            } else if (startResponse != null && startResponse.retCode == 0 && startResponse.uploadMark == false) {
                // Listeners on the "uploadEvent" channel are told about this record before its
                // target id is stored.
                val uploadEvent = UploadEventEntity(params.record.id, 0, 2)
                CysavanEvent.get().post("uploadEvent", uploadEvent)
                val uploadEnd = startResponse.data
                if (uploadEnd != null) {
                    // The target id and web value are stored only when the response carries data,
                    // but uploadFileSuccess runs either way.
                    RecordDataUtils.updateTargetId(
                        record,
                        uploadEnd.id.toString(), uploadEnd.web
                    )
                }
                uploadFileSuccess()
            } else {
                uploadError(
                    2,
                    RecordUploadException(
                        startResponse?.retCode ?: -1,
                        startResponse?.responseMsg ?: ""
                    )
                )
            }
        } catch (e: Exception) {
            // Exceptions from file access or from the call itself are reported with the same
            // start-phase code.
            uploadError(2, e)
        }
    }

    /**
     * Sends one chunk at offset uploadedBytes, and reports through frameUpload or onUploadFailure
     * rather than uploadError.
     */
    override fun uploadFrame(buffer: ByteString) {
        if (NetworkUtils.isConnected(LeiaBoxUtils.getContext().getApplicationContext())) {
            try {
                DebugUtils.logI(
                    "UploadTask upload:" + buffer.size,
                    1
                )
                // Base64 turns every 3 bytes into 4 characters, so a 5,242,880-byte buffer becomes
                // 6,990,508 characters.
                val originBase64String: String = buffer.base64()
                val record = params.record
                // The record's status and local file are rechecked before every chunk, so a
                // deleted file or a changed status stops the upload at the next chunk.
                if (record.uploadStatus != 1 || record.localVideoFilePath == null || !File(
                        record.localVideoFilePath!!
                    ).exists()
                ) {
                    onUploadFailure(FileNotFoundException())
                    return
                }

                val md5 =
                    fileMd5String.toRequestBody("text/plain".toMediaTypeOrNull())
                // pos is the offset before this chunk, and size is the raw byte count, not the
                // base64 length; for example, pos "0" and size "1024" for a first 1024-byte chunk.
                val pos = uploadedBytes.toString()
                    .toRequestBody("text/plain".toMediaTypeOrNull())
                val size =
                    buffer.size.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                val mode = "base64".toRequestBody("text/plain".toMediaTypeOrNull())
                val data = originBase64String.toRequestBody("text/plain".toMediaTypeOrNull())
                val uploadRecordInfoResponse = apiRecordService.frameUpload(
                    md5, pos, size, mode, data
                ).execute()
                val uploadResponse = uploadRecordInfoResponse.body()
                DebugUtils.logI(
                    "RetrofitUploadTask upload result:$uploadResponse",
                    1
                )
                // Success needs both responseCode 0 and isSuccess; only then is the buffer passed
                // to the base class's frameUpload.
                if (uploadResponse != null && uploadResponse.responseCode == 0 && uploadResponse.isSuccess) {
                    frameUpload(buffer)
                } else {
                    onUploadFailure(
                        RecordUploadException(
                            uploadResponse?.retCode ?: -1,
                            uploadResponse?.responseMsg ?: ""
                        )
                    )
                }

            } catch (e: Exception) {
                // Any exception from the request or the call goes to the same failure path as a
                // rejected chunk.
                onUploadFailure(e)
            }
        } else {
            onUploadFailure(NetworkErrorException())
        }
    }

    /**
     * Phase three: closes the upload for fileMd5String and stores the server's target id for the
     * later tag call.
     */
    override fun endUpload() {
        if (NetworkUtils.isConnected(LeiaBoxUtils.getContext().getApplicationContext())) {
            try {
                val record = params.record
                DebugUtils.logI(
                    "UploadTask endUpload:md5:" + record + ".fileMd5String",
                    1
                )
                // The same status and file-existence check as uploadFrame; if it fails, the server
                // is never called.
                if (record.uploadStatus == 1 && record.localVideoFilePath != null && File(
                        record.localVideoFilePath!!
                    ).exists()
                ) {
                    val uploadEndResponse =
                        apiRecordService.endUpload(fileMd5String).execute()
                    val uploadResponse = uploadEndResponse.body()
                    DebugUtils.logI(
                        "RetrofitUploadTask endUpload result:$uploadResponse",
                        1
                    )
                    if (uploadResponse != null && uploadResponse.responseCode == 0 && uploadResponse.isSuccess) {
                        DebugUtils.logI(
                            "RetrofitUploadTask endUpload result:" + uploadResponse.data?.id,
                            1
                        )
                        val uploadEnd = uploadResponse.data
                        if (uploadEnd != null) {
                            // The target id is stored only when data is present, but
                            // uploadFileSuccess still runs without it.
                            RecordDataUtils.updateTargetId(
                                record,
                                uploadEnd.id.toString(), uploadEnd.web
                            )
                        }
                        uploadFileSuccess()
                    } else {
                        uploadError(
                            4,
                            RecordUploadException(
                                uploadResponse?.retCode ?: -1,
                                uploadResponse?.responseMsg ?: ""
                            )
                        )
                    }
                } else {
                    // A missing file at this point is reported with code 4, the same as an
                    // end-call failure.
                    uploadError(4, FileNotFoundException())
                }
            } catch (e: Exception) {
                uploadError(4, e)
            }
        } else {
            uploadError(4, NetworkErrorException())
        }
    }

    /**
     * Sends the record's marks and metadata to the server; on success it hands the record to
     * uploadSuccess.
     */
    override fun uploadMarkList() {
        if (NetworkUtils.isConnected(LeiaBoxUtils.getContext().getApplicationContext())) {
            DebugUtils.logI(
                "RetrofitUploadTask uploadMarkList",
                1
            )
            val record = params.record

            // A null query result returns silently, so neither uploadSuccess nor uploadError runs.
            val markList: List<MarkEntity> =
                RecordDataUtils.queryMarkListByRecordId(record.id) ?: return
            DebugUtils.logI(
                "RetrofitUploadTask uploadMarkList markList:" + markList.size,
                1
            )
            // Both branches produce a serialized list; with no marks, an empty list is serialized.
            val tagString: String = if (markList.isNotEmpty()) {
                val markEntityList = markList.map {
                    // Converts each database mark into the network model, and tick becomes a
                    // String.
                    com.cysavan.hileiaps.net.model.MarkEntity(
                        it.id, it.type,
                        it.title, it.description, it.creater, it.createrName,
                        it.clientTime, it.tick.toString(), it.meta, it.token
                    )
                }
                // There is no try/catch here, so exceptions from the query, serialization or call
                // reach the caller instead of uploadError.
                GsonUtils.toJson(markEntityList)
            } else {
                val markEntityList = mutableListOf<com.cysavan.hileiaps.net.model.MarkEntity>()
                GsonUtils.toJson(markEntityList)
            }
            DebugUtils.logI(
                "RetrofitUploadTask uploadMarkList tagString:" + tagString + " targetId:" + record.targetId,
                1
            )
            // targetId here is the value stored by startUpload or endUpload, and one field is
            // always sent as an empty string.
            val targetString: String = GsonUtils.toJson(
                com.cysavan.hileiaps.net.model.RecordEntity(
                    record.targetId,
                    record.creater,
                    record.createrName, record.startTime, record.endTime,
                    record.category, record.title, "", record.videoUri
                )
            )
            DebugUtils.logI(
                "RetrofitUploadTask uploadMarkList targetString:$targetString",
                1
            )

            // The token comes from MiriRenPS.sdkConfig, not from the record.
            val uploadEndResponse =
                apiRecordService.addTags(
                    MiriRenPS.sdkConfig.token,
                    tagString, targetString
                ).execute()
            val uploadResponse = uploadEndResponse.body()
            DebugUtils.logI(
                "RetrofitUploadTask uploadMarkList result:$uploadResponse",
                1
            )
            // As with the other phases, a null body gives retCode -1 in the error.
            if (uploadResponse != null && uploadResponse.responseCode == 0 && uploadResponse.isSuccess) {
                uploadSuccess(record)
            } else {
                uploadError(
                    5,
                    RecordUploadException(
                        uploadResponse?.retCode ?: -1,
                        uploadResponse?.responseMsg ?: ""
                    )
                )
            }
        } else {
            // Without a network, the marks phase fails with code 5 and the server is not called.
            uploadError(5, NetworkErrorException())
        }
    }
}
