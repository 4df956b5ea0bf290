/*
 * Connects one upload to a delegate. subscribe starts the upload and registers this object under
 * the returned id in RecordUploadService, and every forwarded event is posted to the main looper
 * before the delegate sees it. As a lifecycle observer it unregisters itself when its owner is
 * destroyed.
 */
package com.cysavan.hileiaps.upload.observer

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.cysavan.hileiaps.service.RecordUploadService
import com.cysavan.hileiaps.upload.UploadRequest
import com.cysavan.hileiaps.upload.UploadTaskObserver
import com.cysavan.hileiaps.upload.data.UploadInfo

/**
 * Starts an upload and passes its events to the delegate on the main thread while the lifecycle
 * owner lives.
 */
class RequestObserver(
    private val context: Context,
    lifecycleOwner: LifecycleOwner,
    private val delegate: RequestObserverDelegate? = null
) : UploadTaskObserver, DefaultLifecycleObserver {
    private val main = Handler(Looper.getMainLooper())
    private var uploadId: String? = null

    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    fun subscribe(request: UploadRequest) {
        // startUpload returns the id that keys this observer's registration.
        uploadId = request.startUpload()
        RecordUploadService.observe(uploadId!!, this)
    }

    /**
     * Events already posted to the main looper still reach the delegate after this.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        uploadId?.let { RecordUploadService.unobserve(it, this) }
    }

    /**
     * onStart is not forwarded, since RequestObserverDelegate has no such callback.
     */
    override fun onStart(info: UploadInfo) {}
    override fun onProgress(info: UploadInfo) { main.post { delegate?.onProgress(context, info) } }
    override fun onSuccess(info: UploadInfo) { main.post { delegate?.onSuccess(context, info) } }
    override fun onError(info: UploadInfo, exception: Throwable) { main.post { delegate?.onError(context, info, exception) } }
    override fun onCompleted(info: UploadInfo) { main.post { delegate?.onCompleted(context, info) } }
}
