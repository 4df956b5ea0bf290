package com.cysavan.hileiaps.upload

import com.cysavan.hileiaps.upload.data.UploadInfo

/** What an UploadTask reports while it runs. */
interface UploadTaskObserver {
    fun onStart(info: UploadInfo)
    fun onProgress(info: UploadInfo)
    fun onSuccess(info: UploadInfo)
    fun onError(info: UploadInfo, exception: Throwable)
    fun onCompleted(info: UploadInfo)
}
