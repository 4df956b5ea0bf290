/*
 * Upload request whose work runs in RetrofitUploadTask; the base class puts this class name into
 * the task parameters it uses when starting the upload.
 */
package com.cysavan.hileiaps.upload

import android.content.Context

import com.cysavan.hileiaps.database.entity.RecordEntity
import com.cysavan.hileiaps.upload.task.RetrofitUploadTask
import com.cysavan.hileiaps.upload.task.UploadTask

class RetrofitUploadRequest(context: Context, recordBox: RecordEntity) : UploadRequest(context, recordBox) {
    override val taskClass: Class<out UploadTask>
        get() = RetrofitUploadTask::class.java
}
