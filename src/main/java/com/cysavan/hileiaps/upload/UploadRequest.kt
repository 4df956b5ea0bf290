package com.cysavan.hileiaps.upload

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.cysavan.hileiaps.database.entity.RecordEntity
import com.cysavan.hileiaps.extensions.startNewUpload
import com.cysavan.hileiaps.service.RecordUploadService
import com.cysavan.hileiaps.upload.observer.RequestObserver
import com.cysavan.hileiaps.upload.observer.RequestObserverDelegate
import com.cysavan.hileiaps.upload.task.UploadTask
import com.cysavan.hileiaps.utils.DebugUtils

/**
 * Base class for upload requests; subclasses choose the [UploadTask] class that runs the upload.
 */
abstract class UploadRequest(
    val context: Context,
    val recordBox: RecordEntity
) {
    /**
     * 每个上传任务只应执行一次startUpload，用此标识检测重复调用
     * Indicates if the request has started or not.
     */
    private var started = false

    /**
     * Gets the UploadTask class needed to run this request.
     * 这里是只有子类知道的类
     */
    protected abstract val taskClass: Class<out UploadTask>

    /**
     * Builds the task parameters from the task class name, the record id as upload id and the record.
     */
    private val uploadTaskParameters: UploadTaskParameters
        /**
         * A new parameters object is built on each access. The upload id is the record id as text,
         * so two requests for one record share an id.
         */
        private get() = UploadTaskParameters(taskClass.name, recordBox.id.toString(), recordBox)

    /**
     * Starts the upload request.
     * Call this method last after all your setup work is complete.
     *
     * @return the string ID returned when the upload is started.
     */
    fun startUpload(): String {
        // A repeat call is only logged, and the upload still starts again.
        if (started) {
            DebugUtils.logI(
                "You have already called startUpload() on this Upload request instance " +
                        "once and you cannot call it multiple times. Check your code.", 1
            )
        }
        // A clashing id is also only logged, not rejected.
        if (RecordUploadService.taskList.contains(uploadTaskParameters.uploadId)) {
            DebugUtils.logI(
                "You have tried to perform startUpload() using the same uploadID of an already running " +
                        "task. You're trying to use the same ID for multiple uploads.", 1
            )
        }
        // Set before starting, so any later call on this instance is reported.
        started = true
        return startNewUpload(context,uploadTaskParameters)
    }

    /**
     * Subscribe a request observer to this request.
     *
     * @param observer the [RequestObserver] instance to register.
     */
    fun subscribe(observer: RequestObserver) {
        observer.subscribe(this)
    }

    /**
     * Create and subscribe a [RequestObserver] instance to this request. Differently
     * from [.subscribe], by using this method you can register a [RequestObserverDelegate]
     * to retrieve callbacks.
     *
     * @param context a Context instance
     * @param lifecycleOwner a [LifecycleOwner] instance to bind this observer to its lifecycle
     * @param delegate an optional callback delegate to receive events
     */
    fun subscribe(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        delegate: RequestObserverDelegate? = null
    ): RequestObserver {
        // The observer is tied to lifecycleOwner and returned so the caller can keep it.
        val observer = RequestObserver(context, lifecycleOwner, delegate)
        observer.subscribe(this)
        return observer
    }
}
