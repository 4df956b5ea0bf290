package com.cysavan.hileiaps.upload.logger

import android.util.Log
import com.cysavan.hileiaps.upload.UploadServiceConfig

/** Upload log lines, tagged with the upload id; debug lines only in debug mode. */
object UploadServiceLogger {
    private const val TAG = "UploadService"

    fun debug(component: String, uploadId: String, message: () -> String) {
        if (UploadServiceConfig.debug) Log.d(TAG, "$component($uploadId) ${message()}")
    }

    fun info(component: String, uploadId: String, message: () -> String) {
        Log.i(TAG, "$component($uploadId) ${message()}")
    }

    fun error(component: String, uploadId: String, message: () -> String) {
        Log.e(TAG, "$component($uploadId) ${message()}")
    }
}
