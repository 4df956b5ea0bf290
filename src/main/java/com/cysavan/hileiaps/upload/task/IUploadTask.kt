/*
 * Declares the cancel, stop and delete controls and the state queries an upload task exposes.
 */
package com.cysavan.hileiaps.upload.task

interface IUploadTask {
    fun cancel()
    fun stop()
    fun delete()
    fun isCanceled(): Boolean
    fun isTaskComplete(): Boolean
    fun isFileComplete(): Boolean
    fun isFailed(): Boolean
    fun isUploading(): Boolean
}
