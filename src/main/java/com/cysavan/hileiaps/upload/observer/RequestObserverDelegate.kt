package com.cysavan.hileiaps.upload.observer

import android.content.Context
import com.cysavan.hileiaps.upload.data.UploadInfo

/** The screen's side of an upload, called on the main thread. */
interface RequestObserverDelegate {
    fun onProgress(context: Context, uploadInfo: UploadInfo)
    fun onSuccess(context: Context, uploadInfo: UploadInfo)
    fun onError(context: Context, uploadInfo: UploadInfo, exception: Throwable)
    fun onCompleted(context: Context, uploadInfo: UploadInfo)
}
