/*
 * Plays a recorded video from an HTTP URL or a local file path passed in the launching intent, and
 * lists its marks, which seek the video when tapped. initData reads the extras, registers with the
 * event bus only for local records, starts playback and loads the stored record's upload status
 * off the main thread. onPause and onResume pause and resume playback; onStop queues a delayed
 * release through DelayReleaseHandler, which onResume and onDestroy cancel, and a saved position
 * is restored on resume. Local records can start an upload, and onUploadEvent keeps uploadStatus
 * and the buttons in step, posting deleteEvent and finishing once the upload completes.
 */
package com.cysavan.presentation.ui.activity

import android.os.Handler
import android.os.Message
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.miriren.R
import com.cysavan.hileiaps.database.entity.RecordEntity
import com.cysavan.hileiaps.database.utils.RecordDataUtils
import com.cysavan.hileiaps.extensions.isValidHttpUrl
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.data.DeleteEventEntity
import com.cysavan.hileiaps.manager.data.UploadEventEntity
import com.cysavan.hileiaps.net.model.MarkEntity
import com.cysavan.hileiaps.upload.RetrofitUploadRequest
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.presentation.extensions.setNbOnItemClickListener
import com.cysavan.presentation.ui.adapter.record.VideoMarkAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.presentation.ui.widget.PlayVideoView
import com.cysavan.presentation.ui.widget.recyclerviewhelper.VerticalLayoutManager
import com.cysavan.publiclib.event.CysavanEvent
import com.cysavan.publiclib.event.annotation.Subscribe
import com.cysavan.publiclib.event.annotation.Tag
import com.cysavan.publiclib.event.thread.EventThread
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.FileUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 视频播放
 */
class VideoPlayerActivity: BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_cysavan_video_player

    /**
     * Defaults to 0 when the extra is missing; it is used both to load the record and to match
     * upload events.
     */
    private var recordId: Long = 0                  //记录ID
    private var recordFromNetWork: Boolean = false  //记录是网络还是本地.本地需要监听上传事件
    private var videoPath: String? = null           //视频地址
    private var markList: ArrayList<MarkEntity>? = null    //视频标记数据

    private val videoMarkAdapter by lazy(LazyThreadSafetyMode.NONE) { VideoMarkAdapter() }

    /**
     * Last known upload status of this record, set from the database in initData and then from
     * upload events; the restart button acts only when it is 3.
     */
    private var uploadStatus = 0
    /**
     * Remembers whether the video was playing at onPause, so onResume restarts playback only in
     * that case.
     */
    private var playFlag = false
    /**
     * Playback position saved by DelayReleaseHandler before it releases the player; onResume seeks
     * to it when it is above zero and then resets it.
     */
    private var position = 0
    /**
     * Keeps bus registration to at most one, and lets onDestroy unregister only after a
     * registration.
     */
    private var hasRegister = false
    /**
     * The handler reaches the activity only through a WeakReference, so a queued delayed message
     * does not strongly hold the activity.
     */
    private var releaseHandler: DelayReleaseHandler? = null

    companion object{
        /**
         * Used as the message code, not as a delay; the delay is set in onStop.
         */
        private const val RELEASE_DELAY = 100
    }

    override fun initView() {
        releaseHandler = DelayReleaseHandler(WeakReference(this))
        findViewById<RecyclerView>(R.id.rv_marks)?.apply {
            layoutManager = VerticalLayoutManager(this@VideoPlayerActivity)
            adapter = videoMarkAdapter
        }

         findViewById<PlayVideoView>(R.id.simple_videoView)?.let{
             // The decoder is set before initData calls setUp on this view.
             it.setDecodeMedia(MiriRenPS.recordConfig.mediaClass)
         }
    }

    override fun initData() {
        // With no extras the fields keep their defaults: id 0, treated as local, so the bus is
        // registered and the missing path shows a toast.
        intent?.extras?.let { bundle ->
            recordId = bundle.getLong("KEY_RECORD_ID")
            recordFromNetWork = bundle.getBoolean("KEY_RECORD_NETWORK")
            videoPath = bundle.getString("KEY_VIDEO_PATH")
            markList = bundle.getParcelableArrayList<MarkEntity>("KEY_VIDEO_MARK_LIST")
        }

        // The upload controls are shown only for local records.
        findViewById<ConstraintLayout>(R.id.cl_video_control)?.visibility = if(recordFromNetWork) View.GONE else View.VISIBLE

        if(!recordFromNetWork && !hasRegister){
            hasRegister = true
            CysavanEvent.get().register(this)
        }

        videoPath?.let {
            // HTTP URLs play without further checks; any other string is treated as a local path
            // and must exist as a file.
            if(it.isValidHttpUrl()){
                DebugUtils.logI("video path:$it", 1)     //网络播放
                playVideo(it)
            }else{
                if(FileUtils.isFileExists(it)) {  //本地播放
                    DebugUtils.logI("video path:$it", 2)
                    playVideo(it)
                }else{
                    ToastUtils.show("本地视频不存在")
                }
            }
        } ?: ToastUtils.show("视频记录未传递参数!")

        markList?.let {
            if(it.isNotEmpty()){
                // An empty or missing list leaves the adapter as it was.
                videoMarkAdapter.setList(it)
            }
        }

        // The database read runs on IO and the result is applied on Main, so uploadStatus is only
        // written on the main thread; with no record it stays 0 and the restart button does
        // nothing.
        lifecycleScope.launch(Dispatchers.IO){
            val record = RecordDataUtils.getRecordById(recordId)
            withContext(Dispatchers.Main){
                //顺带刷新视频上传状态
                record?.let {
                    uploadStatus = it.uploadStatus
                }
            }
        }
    }

    override fun onBackPressed() {
        // When the video view reports that it handled back, the activity stays open.
        if (findViewById<PlayVideoView>(R.id.simple_videoView).onBackPressed()) {
            return
        }
        super.onBackPressed()
    }


    override fun initListener() {
        findViewById<HiAlphaImageButton>(R.id.video_player_back).setOnClickListener {
            onBackPressed()
        }
        videoMarkAdapter.setNbOnItemClickListener { _, _, position ->
            videoMarkAdapter.setMarkSelect(position)
            val data = videoMarkAdapter.data[position]
            // The tick is multiplied by 1000 before seekTo, so a tick of 12 seeks to 12000.
            val seek = data.tick.toInt() * 1000
            DebugUtils.logI("seek:$seek", 1)
            findViewById<PlayVideoView>(R.id.simple_videoView)?.seekTo(seek)
        }

        findViewById<HiAlphaTextView>(R.id.tv_record_delete).setOnClickListener(object  :OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                lifecycleScope.launch {
                    // The record is read fresh on each click, and the upload starts whatever
                    // uploadStatus holds.
                    val record = withContext(Dispatchers.IO) { RecordDataUtils.getRecordById(recordId) }
                    uploadRecord(record)
                }
            }
        })

        findViewById<HiAlphaTextView>(R.id.tv_restart_up).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Unlike the other button, this one only acts when the last known status is 3.
                if(uploadStatus == 3){
                    lifecycleScope.launch (Dispatchers.IO){
                        val record = RecordDataUtils.getRecordById(recordId)
                        withContext(Dispatchers.Main) { uploadRecord(record) }
                    }
                }
            }
        })
    }

    private fun uploadRecord(record: RecordEntity?){
        // With no record nothing happens and the buttons stay enabled.
        record ?: return
        DebugUtils.logI("uploadRecord:" + record.localVideoFilePath + "," + uploadStatus, 1)
        // Both buttons are disabled before the request starts; only an upload event can enable
        // them again.
        isEnableUpload(false)
        DebugUtils.logI("uploadRecord:" + record.localVideoFilePath, 1)
        //开始上传
        val request = RetrofitUploadRequest(this, record)
        request.subscribe(this, this)
    }

    private fun playVideo(filePath: String){
        findViewById<PlayVideoView>(R.id.simple_videoView)?.apply {
            // The previous source is released before setUp, since playVideo may run on a view that
            // already holds one.
            release()
            setUp(filePath)
            play()
        }
    }

    override fun onPause() {
        super.onPause()
        // isPlaying is read before pause, because after pausing it would no longer reflect the
        // state at onPause.
        playFlag = findViewById<PlayVideoView>(R.id.simple_videoView).isPlaying()
        findViewById<PlayVideoView>(R.id.simple_videoView).pause()
    }

    override fun onResume() {
        super.onResume()
        if(playFlag){
            findViewById<PlayVideoView>(R.id.simple_videoView)?.play()
        }

        //如果Handler里面存在着RELEASE_DELAY这个Message，把它从MessageQueue中移除。就是onStop方法里面加入的
        releaseHandler?.removeMessages(RELEASE_DELAY)
        // A position is only stored if the delayed release ran while the activity was stopped.
        if (position > 0) {
            findViewById<PlayVideoView>(R.id.simple_videoView)?.seekTo(position)
            position = 0
        }
    }

    override fun onStop() {
        super.onStop()
        // The player is released 15000 ms after stop unless onResume or onDestroy removes this
        // message first.
        releaseHandler?.sendEmptyMessageDelayed(RELEASE_DELAY, 15 * 1000L)
    }

    override fun onDestroy() {
        super.onDestroy()
        if(!recordFromNetWork && hasRegister){
            hasRegister = false
            CysavanEvent.get().unregister(this)
        }
        // The player is released directly here and the pending message is removed, so the handler
        // has no queued release left to run after destroy.
        findViewById<PlayVideoView>(R.id.simple_videoView)?.release()
        releaseHandler?.removeMessages(RELEASE_DELAY)
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it; initView creates
     * it, so messages run on the main thread.
     */
    class DelayReleaseHandler(private var activityWeakReference: WeakReference<VideoPlayerActivity>) : Handler() {
        override fun handleMessage(msg: Message) {
            activityWeakReference.get() ?: return
             val activity = activityWeakReference.get()
             when (msg.what) {
                RELEASE_DELAY -> {
                    val state = activity?.findViewById<PlayVideoView>(R.id.simple_videoView)?.currentState
                    // When currentState is 5 the saved position is left unchanged; in any other
                    // state the view's current position is stored for onResume.
                    val isRelease = (activity!=null) && (state == 5)
                    if(!isRelease && activity!=null){
                        activity.position = activity.findViewById<PlayVideoView>(R.id.simple_videoView)?.position ?: 0
                    }
                    // Release is called whichever branch was taken.
                    activity?.findViewById<PlayVideoView>(R.id.simple_videoView)?.release()
                }
            }
        }
    }

    private fun checkUploadStopped(event: UploadEventEntity): Boolean {
        // Each check requires a local record and a matching id; they differ only in the status
        // value.
        return !recordFromNetWork && event.uploadId == recordId && event.uploadStatus == 4
    }

    private fun checkNeedUpload(event: UploadEventEntity): Boolean {
        return !recordFromNetWork && event.uploadId == recordId && event.uploadStatus == 3
    }

    private fun checkUploadComplete(event: UploadEventEntity): Boolean {
        return !recordFromNetWork && event.uploadId == recordId && event.uploadStatus == 2
    }

    /**
     * Both buttons share one enabled flag, and each text color follows that flag.
     */
    fun isEnableUpload(enable: Boolean) {
        findViewById<HiAlphaTextView>(R.id.tv_record_delete)?.apply {
            isEnabled = enable

            if (isEnabled) {
                setTextColor(ContextCompat.getColor(this@VideoPlayerActivity, R.color.blue_color_level_3))
            } else {
                setTextColor(ContextCompat.getColor(this@VideoPlayerActivity, R.color.blue_color_level_half))
            }
        }

        findViewById<HiAlphaTextView>(R.id.tv_restart_up).apply {
            isEnabled = enable
            if (isEnabled) {
                setTextColor(ContextCompat.getColor(this@VideoPlayerActivity, R.color.white_color))
            } else {
                setTextColor(ContextCompat.getColor(this@VideoPlayerActivity, R.color.text_secondary_dark))
            }
        }
    }

    @Subscribe(tags = [Tag("uploadEvent")], thread = EventThread.MAIN_THREAD)
    fun onUploadEvent(event: UploadEventEntity){
        // Events are ignored for network records, which also never register with the bus.
        if(!recordFromNetWork) {
            DebugUtils.logI(TAG + " onUploadEvent:" + event.uploadStatus, 1)
            // Events for other records leave uploadStatus unchanged.
            if (event.uploadId == recordId) uploadStatus = event.uploadStatus

            // Status 3 re-enables the buttons. Status 2 for this record closes the screen after
            // posting deleteEvent. Any other status for this record leaves the buttons disabled;
            // events for other records keep this record's last known status.
            if (checkNeedUpload(event)) {
                // checkNeedUpload already implies status 3, so this branch enables the buttons.
                isEnableUpload(uploadStatus == 3)
            } else if (checkUploadComplete(event)) {
                // 上传完成
                findViewById<ConstraintLayout>(R.id.cl_video_control)?.visibility = View.GONE
                ToastUtils.show(getString(R.string.upload_complete))
                // deleteEvent with DeleteEventEntity(1) is posted before finish so subscribers
                // receive it while this screen closes.
                CysavanEvent.get().post("deleteEvent", DeleteEventEntity(1))
                finish()
            } else {
                isEnableUpload(uploadStatus == 3)
            }
        }
    }
}
