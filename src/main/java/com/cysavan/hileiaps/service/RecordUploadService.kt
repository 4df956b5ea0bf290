/*
 * Runs record uploads and keeps the started service running while any upload is active. startTask
 * builds the UploadTask by reflection, gives it a Dispatcher, stores it in taskList, starts the
 * service and then hands the task to UploadServiceConfig.threadPool. The Dispatcher forwards each
 * event to the observers registered under that upload id. On completion it removes the task and
 * its observers and stops the service once taskList is empty. All of this state lives in the
 * companion and is shared by every caller.
 */
package com.cysavan.hileiaps.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.cysavan.hileiaps.upload.UploadServiceConfig
import com.cysavan.hileiaps.upload.UploadTaskObserver
import com.cysavan.hileiaps.upload.UploadTaskParameters
import com.cysavan.hileiaps.upload.data.UploadInfo
import com.cysavan.hileiaps.upload.task.UploadTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs the record uploads (one UploadTask each, on the upload threads) and keeps the process
 * alive while any runs; the running tasks are kept by upload id.
 */
class RecordUploadService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start command that arrives after the last task has already completed stops the service
        // again at once.
        if (taskList.isEmpty()) stopSelf()
        return START_NOT_STICKY
    }

    companion object {
        val taskList = ConcurrentHashMap<String, UploadTask>()
        private val observers = ConcurrentHashMap<String, CopyOnWriteArrayList<UploadTaskObserver>>()

        fun startTask(context: Context, params: UploadTaskParameters): String {
            // taskClass must name an UploadTask with a public no-argument constructor; anything
            // else throws to the caller before anything is stored.
            val task = Class.forName(params.taskClass).getDeclaredConstructor().newInstance() as UploadTask
            task.init(context, params, Dispatcher(params.uploadId, context))
            // This uses the same lock as onCompleted, so storing a task and starting the service
            // cannot interleave with removing the last task and stopping the service.
            synchronized(taskList) {
                taskList[params.uploadId] = task
                context.startService(Intent(context, RecordUploadService::class.java))
            }
            // The task runs only after it is in taskList, so its completion always finds it there.
            UploadServiceConfig.threadPool.execute(task)
            return params.uploadId
        }

        fun observe(uploadId: String, observer: UploadTaskObserver) {
            // Observers can register before or after the task starts; the same observer added
            // twice is called twice.
            observers.getOrPut(uploadId) { CopyOnWriteArrayList() }.add(observer)
        }

        fun unobserve(uploadId: String, observer: UploadTaskObserver) {
            observers[uploadId]?.remove(observer)
        }

        fun stopUpload(uploadId: String) {
            // Unknown or finished ids are ignored.
            taskList[uploadId]?.stop()
        }

        fun deleteUpload(uploadId: String) {
            taskList[uploadId]?.delete()
        }

        /** Passes a task's events to its observers and drops the task when it completes. */
        private class Dispatcher(private val uploadId: String, private val context: Context) : UploadTaskObserver {
            /**
             * Events for an id with no observers are dropped.
             */
            private fun each(action: (UploadTaskObserver) -> Unit) = observers[uploadId]?.forEach(action)
            override fun onStart(info: UploadInfo) = Unit.also { each { it.onStart(info) } }
            override fun onProgress(info: UploadInfo) = Unit.also { each { it.onProgress(info) } }
            override fun onSuccess(info: UploadInfo) = Unit.also { each { it.onSuccess(info) } }
            override fun onError(info: UploadInfo, exception: Throwable) = Unit.also { each { it.onError(info, exception) } }
            override fun onCompleted(info: UploadInfo) {
                // Observers get onCompleted before their list is removed.
                each { it.onCompleted(info) }
                synchronized(taskList) {
                    taskList.remove(uploadId)
                    observers.remove(uploadId)
                    if (taskList.isEmpty()) context.stopService(Intent(context, RecordUploadService::class.java))
                }
            }
        }
    }
}
