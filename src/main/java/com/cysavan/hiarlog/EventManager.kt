/*
 * Stores event attribute maps as JSON rows in a Room database and uploads them in batches,
 * deleting each batch after the server accepts it. addEvent inserts a row on an IO coroutine and
 * then calls checkDbData, and startAlarm also calls it on a repeating Timer. The uploadTag flag
 * lets only one upload pass run at a time. Each pass fetches recent rows and sends them through
 * request. On success it deletes them and loops, and on failure it retries until more than two
 * failures in a row.
 */
package com.cysavan.hiarlog

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.cysavan.hiarlog.db.EventRoomDatabase
import com.cysavan.hiarlog.db.entity.EventEntity
import com.cysavan.hiarlog.http.BaseResponse
import com.cysavan.hiarlog.http.entity.EventAddEntity
import com.cysavan.hiarlog.http.uploadEvent
import com.cysavan.hiarlog.utils.AppUtil
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class EventManager : LifecycleOwner {

    companion object {
        // 1个月, in milliseconds like created_at
        private const val DATA_CREATE_MAX_OUT_TIME = 30 * 24 * 60 * 60 * 1000L
        // 2分钟
        internal const val MIN_TIME_INTERVAL = 2 * 60 * 1000L
    }

    private val mDbInstance: EventRoomDatabase ? = EventRoomDatabase.getDatabase(HiARLog.instance.getContext())
    private val mRegistry = LifecycleRegistry(this)
    /**
     * True while an upload pass is in flight; every branch that ends a pass sets it back to false.
     */
    internal var uploadTag = false
    /**
     * Counts consecutive failed uploads; reset after a success or once the limit is passed.
     */
    internal var mUploadFailureCount = 0
    private var timer: Timer? = null
    /**
     * Read only in startAlarm, so a new value does not reach an already running timer.
     */
    private var mIntervalTime = MIN_TIME_INTERVAL

    fun addEvent(attributes: Map<String, Any?>) {
        AppUtil.printLog("addEvent")
        val eventEntity = EventEntity()
        eventEntity.str_value = AppUtil.mapToJsonString(attributes)

        eventInsert(eventEntity) { _ ->
            checkDbData()
        }
    }

    fun startAlarm() {
        // With no context, no timer is started.
        HiARLog.instance.getContext()?.let {
            AppUtil.printLog("startAlarm")
            // Cancelling the previous timer keeps repeated calls from stacking several timers.
            timer?.cancel()
            timer = null
            timer = Timer()
            // The first check runs after 1 second, then every mIntervalTime ms, measured from the
            // start of the previous run.
            timer?.schedule(mTimerTask, 1000L, mIntervalTime)
        }
    }

    // A TimerTask runs on one timer only, so each startAlarm takes a new one
    private val mTimerTask: TimerTask get() = object : TimerTask() {
            override fun run() {
                AppUtil.printLog("Timer Check DB")
                checkDbData()
            }
    }

    private fun eventInsert(eventEntity: EventEntity, isSuccess: (Boolean) -> Unit) {
        AppUtil.printLog("eventInsert")
        CoroutineScope(Dispatchers.IO).launch {
            mDbInstance?.eventDao()?.insert(eventEntity)
            // The callback runs on the IO thread after the insert returns.
            isSuccess(true)
        }
    }


    /**
     * The lock makes the check and set of uploadTag atomic between the timer thread and other
     * callers; the coroutine below runs after the lock is released.
     */
    @Synchronized
    fun checkDbData() {
        AppUtil.printLog("checkDbData")
        if (uploadTag) return
        AppUtil.printLog("checkDbData doing")
        uploadTag = true
        CoroutineScope(Dispatchers.IO).launch {
            // Only rows of the last 30 days are fetched.
            val checkData = mDbInstance?.eventDao()?.getLatestEventData(
                System.currentTimeMillis() - DATA_CREATE_MAX_OUT_TIME
            )
            AppUtil.printLog("checkData:$checkData")
            if (checkData != null && checkData.isNotEmpty()) {
                val eventLists = arrayListOf<EventEntity>()
                for (eventItem in checkData) {
                    // Turns the stored JSON back into a map, so the uploaded entities carry the
                    // attributes in log.
                    eventItem.log = AppUtil.getMapForJson(eventItem.str_value)
                    eventLists.add(eventItem)
                }
                uploadEventData(eventLists) {
                    AppUtil.printLog("uploadEventData Result:$it")
                    if (it) {
                        mUploadFailureCount = 0
                        eventDelete(eventLists) {
                            // Clearing the flag first is needed, or the recursive call would
                            // return at once; the loop ends when a fetch comes back empty.
                            uploadTag = false
                            checkDbData()
                        }
                    } else {
                        // Cleared before the retry below so that call can start a new pass.
                        uploadTag = false
                        AppUtil.printLog("mUploadFailureCount $mUploadFailureCount")
                        mUploadFailureCount += 1
                        // Failures one and two retry at once; the third makes the count 3, which
                        // resets it and stops until the next addEvent or timer tick.
                        if (mUploadFailureCount > 2) {
                            mUploadFailureCount = 0
                            AppUtil.printLog("uploadEventData Failure More ,Stop Upload")
                            return@uploadEventData
                        }
                        checkDbData()
                    }
                }
            } else {
                // No rows or no database means nothing to upload.
                uploadTag = false
            }
        }
    }


    private fun uploadEventData(event: List<EventEntity>, isSuccess: (Boolean) -> Unit) {
        AppUtil.printLog("uploadEventData")
        // Only whether the response succeeded is passed on; its body is dropped.
        request({ uploadEvent(EventAddEntity(event)) }, { isSuccess(true) }, { isSuccess(false) }
        )
    }


    internal fun eventDelete(event: ArrayList<EventEntity>, isSuccess: (Boolean) -> Unit) {
        AppUtil.printLog("deleteEvent")
        CoroutineScope(Dispatchers.IO).launch {
            mDbInstance?.eventDao()?.delete(event)
            isSuccess(true)
        }
    }

    fun deleteOutTimeEventData(isSuccess: (Boolean) -> Unit) {
        AppUtil.printLog("deleteOutTimeEventData")
        CoroutineScope(Dispatchers.IO).launch {
            // Removes rows older than the same 30-day cutoff that checkDbData uses, so they are
            // never uploaded.
            val res = mDbInstance?.eventDao()?.deleteOutTimeEventData(
                System.currentTimeMillis() - DATA_CREATE_MAX_OUT_TIME
            )
            isSuccess(true)
        }
    }


    /**
     * 同步上传机制, 默认 2 分钟, 不够用户可以自行设置
     */
    fun setIntervalTime(time: Long) {
        mIntervalTime = time
    }


    override fun getLifecycle(): Lifecycle {
        return mRegistry
    }

    // 在 IO 协程中执行请求, 按结果回调 success 或 error
    private fun <T> request(
        block: suspend () -> BaseResponse<T>,
        success: (BaseResponse<T>) -> Unit,
        error: (BaseResponse<T>) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val response = block()
            // The response's own isSuccess decides which callback runs, on the IO thread.
            if (response.isSuccess()) {
                success(response)
            } else {
                error(response)
            }
        }
    }
}
