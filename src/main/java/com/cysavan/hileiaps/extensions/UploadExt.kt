package com.cysavan.hileiaps.extensions

import android.content.Context
import com.cysavan.hileiaps.service.RecordUploadService
import com.cysavan.hileiaps.upload.UploadTaskParameters

/** Starts the upload that params describe and returns its id. */
fun startNewUpload(context: Context, params: UploadTaskParameters): String =
    RecordUploadService.startTask(context, params)
