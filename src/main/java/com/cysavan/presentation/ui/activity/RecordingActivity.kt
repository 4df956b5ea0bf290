/*
 * Runs a camera recording screen: it gets runtime permissions, opens a built-in or USB camera
 * engine that sends frames to the view model's frame listener, and lets the user start, pause,
 * save or discard a video while timing it and adding marks to a record entity. The view model's
 * surface callback is attached to the preview surface and does the recording. Button taps go
 * through a main-looper handler that dispatches on mRecordState. That state moves from SETUP_STATE
 * to RECORDING_STATE, then to PAUSING_STATE or DELETING_STATE, and returns to SETUP_STATE once the
 * video encoder reports it stopped. A self-reposting 100 ms timer message adds up recording time,
 * checks free storage from time to time and stops at one hour. Dialogs are created lazily, shown
 * only while isStateEnable is set and cleared when dismissed, and releaseResource tears everything
 * down once on destroy.
 */
package com.cysavan.presentation.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.os.Build
import android.os.Bundle
import android.os.FileObserver
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.database.entity.RecordEntity
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.service.RecordUploadService
import com.cysavan.hileiaps.ui.widget.BadgeImageButton
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.hileiaps.utils.Storage
import com.cysavan.hileiaps.utils.Util
import com.cysavan.hileiaps.utils.VideoFileObserver
import com.cysavan.mediaengine.MediaEngineConstant
import com.cysavan.mediaengine.api.ICameraEngine
import com.cysavan.mediaengine.encoder.MediaEncoder
import com.cysavan.mediaengine.encoder.MediaVideoEncoder
import com.cysavan.mediaengine.engines.CameraPlugin
import com.cysavan.mediaengine.engines.IVideoSource
import com.cysavan.mediaengine.engines.NativeCameraEngine
import com.cysavan.permission.PermissionKit
import com.cysavan.permission.request.ExplainScope
import com.cysavan.permission.request.ForwardScope
import com.cysavan.presentation.receiver.USBBroadcastReceiver
import com.cysavan.presentation.ui.adapter.record.VideoSourceItem
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.RecordViewModel
import com.cysavan.presentation.ui.widget.HiAlphaButton
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.RecordButton
import com.cysavan.presentation.ui.widget.RecordSurfaceCallback
import com.cysavan.presentation.ui.widget.dialog.EditChooseDialog
import com.cysavan.presentation.ui.widget.dialog.LoadingDialog
import com.cysavan.presentation.ui.widget.dialog.MemoryLowDialog
import com.cysavan.presentation.ui.widget.dialog.ModifyTitleDialog
import com.cysavan.presentation.ui.widget.dialog.SaveRecordDialog
import com.cysavan.presentation.ui.widget.dialog.TextTagDialog
import com.cysavan.presentation.ui.widget.dialog.VideoSourceChooseDialog
import com.cysavan.presentation.utils.CommonDialog
import com.cysavan.presentation.utils.TimeUtil
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import com.cysavan.publiclib.utils.SoundPlayUtil
import com.cysavan.publiclib.utils.TimeUtils
import java.io.File
import java.lang.ref.WeakReference
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 录制视频的Activity
 */
open class RecordingActivity : BaseActivity(), VideoFileObserver.OnVideoFileSaved,
    View.OnClickListener {

    /**
     * Screen orientation that updateOrientation reads to pick the surface source type and the
     * engine orientation; it starts as portrait.
     */
    private var orientation = Configuration.ORIENTATION_PORTRAIT

    val mViewModel: RecordViewModel by viewModels()

    private var recordUploadIntent: Intent? = null

    private var mPendingUpdateStorageSpace = false
    /**
     * Interval, in ms of recorded time, between free-space checks. showStorageWarnWindow sets it
     * to 5000 when 100 MB to 400 MB are free and back to 10000 above 400 MB. It must stay a
     * multiple of TIMERINTERVAL, because updateRecordTime only checks when recordTimeLong %
     * STORAGE_CHECK_TIME_MS is exactly 0.
     */
    private var STORAGE_CHECK_TIME_MS = 10000

    /**
     * Marks added during the current recording, shown as the badge on img_marks; it is reset to 0
     * both when recording starts and when it stops.
     */
    var markCount = 0

    //记录的标题
    var recordTitle: String = "title"

    /**
     * Current step of the recording flow, one of the companion *_STATE values. Every start, pause,
     * resume, stop and delete method checks it first and returns early when the flow is in the
     * wrong step.
     */
    @RecordState
    var mRecordState: Int = NORMAL_STATE

    companion object {
        //非录制状态
        const val NORMAL_STATE = 0

        //准备状态
        const val SETUP_STATE = 1

        //录制状态
        const val RECORDING_STATE = 2

        //暂停状态
        const val PAUSING_STATE = 3

        //删除状态
        const val DELETING_STATE = 4

        /**
         * Message codes for RecordHandler: the timer tick, plus the three button actions that
         * onClick queues instead of running directly.
         */
        private const val MSG_UPDATE_RECORDING_TIME = 1
        private const val MSG_START_RECORD = 2
        private const val MSG_TEXT_MARK = 3
        private const val MSG_QUICK_MARK = 4

        //视频录制最小时长
        private const val VIDEO_RECORD_MIN_TIME_MS = 2000
    }

    //退出确认的弹窗
    private var isQuiting = false

    /**
     * Active camera source. It is null until openCamera or switchVideoSource assigns one, and
     * again after closeCamera. requestData uses null to choose between a fresh open and reopening
     * this engine.
     */
    private var cameraEngine: ICameraEngine? = null

    private var loadingDialog: LoadingDialog? = null //加载动画弹窗

    private var videoSourceChooseDialog: VideoSourceChooseDialog? = null //摄像头选择弹窗

    private var textTagDialog: TextTagDialog? = null //文字标记选择的弹窗

    private var editChooseDialog: EditChooseDialog? = null //开始记录选择的弹窗

    private var modifyTitleDialog: ModifyTitleDialog? = null //修改标题的弹窗

    private var saveRecordDialog: SaveRecordDialog? = null

    private var mMemoryLowDialog: MemoryLowDialog? = null //内存过低的弹窗

    /**
     * Created in initView before any click listener is set, because the record and mark buttons
     * all post to it.
     */
    private var recordHandler: RecordHandler? = null

    /**
     * True from onStart/onResume until onSaveInstanceState/onStop. Dialogs are only shown while it
     * is set, so no fragment transaction starts after the fragment state has been saved.
     */
    var isStateEnable = false
        protected set

    /**
     * Makes sure the surface callback is added to the preview holder only once in initView and
     * removed only once in releaseResource.
     */
    private var hasCallback = false

    /**
     * Record entity for the current session, created in startRecord. Mark and text-tag actions do
     * nothing while it is null.
     */
    var inspectRecord: RecordEntity? = null

    @Retention(AnnotationRetention.SOURCE)
    annotation class RecordState

    /**
     * Timer tick in ms. Each MSG_UPDATE_RECORDING_TIME adds this to recordTimeLong and reposts
     * itself after this delay.
     */
    private val TIMERINTERVAL: Long = 100

    /**
     * Wall-clock start of the current recording. The save dialog shows it as the date, and it is
     * reset to 0 when recording stops.
     */
    private var mRecordTimeMillsBeginRecord: Long = 0 //开始录制视频的时间

    private var mVideoFileObserver: VideoFileObserver? = null

    private var mUsbBroadcastReceiver: USBBroadcastReceiver? = null

    private var mUsbPermissionActionReceiver: UsbPermissionActionReceiver? = null

    /**
     * Output file of the current recording, built in startRecordVideo. endRecordAndDialogTip
     * treats an empty path as a failed recording, and a delete removes this file.
     */
    var mLocalVideoPath: String = ""

    // 录像时长
    var recordTimeLong: Long = 0

    /**
     * Set on the first run of initData, so receivers, cameras, the file observer and the upload
     * service are set up only once. onPause and onResume also check it before touching the file
     * observer.
     */
    private var mHasPermission = false

    /**
     * True from onPause until onResume; onVideoFileSaved ignores saved files while it is set.
     */
    private var isPaused = false
    private var mBmpShow: Bitmap? = null

    /**
     * Set at the end of releaseResource so that onDestroy releases resources only once.
     */
    private var isResourceReleased = false


    override fun getLayoutId(): Int {
        return R.layout.activity_recording
    }

    /**
     * Keeps the screen on, turns it on and dismisses the keyguard when shown, and lays the window
     * out full screen without limits.
     */
    private fun initWindowAttributes() {
        val win = window
        val winParams = win.attributes
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        //应用运行时，保持屏幕高亮，不锁屏
        winParams.flags = winParams.flags or (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                or WindowManager.LayoutParams.FLAG_FULLSCREEN
                or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        win.attributes = winParams
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate because a window feature can only be requested before
        // content is added to the window.
        initWindowAttributes()
        super.onCreate(savedInstanceState)
    }

    override fun requestPermissionList() {
        // Camera is requested on every version. On API 33 and above the separate media permissions
        // replace WRITE_EXTERNAL_STORAGE, and posting notifications also needs a runtime grant.
        requestList.add(Manifest.permission.CAMERA)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestList.add(Manifest.permission.READ_MEDIA_IMAGES)
            requestList.add(Manifest.permission.READ_MEDIA_AUDIO)
            requestList.add(Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            requestList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (Build.VERSION.SDK_INT >= 33) {
            requestList.add(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    override fun requestRealPermission() {
        // When any permission is listed, PermissionKit first explains why, offers the settings
        // screen for permanently denied ones, and closes the activity if any permission stays
        // denied. An empty list goes straight to the granted path. In both paths initData and
        // initListener run only on the first grant, guarded by hasInit, while requestData runs
        // every time.
        if (requestList.isNotEmpty()) {
            PermissionKit.init(this)
                .permissions(requestList)
                .explainReasonBeforeRequest()
                .onExplainRequestReason { scope: ExplainScope, deniedList: MutableList<String>, beforeRequest: Boolean ->
                    if (beforeRequest) {
                        val message = getString(R.string.before_reason_permission)
                        val ok = getString(R.string.request_reason_ok)
                        scope.showRequestReasonDialog(
                            deniedList, message, ok
                        )
                    } else {
                        val message = getString(R.string.request_reason_permission)
                        val ok = getString(R.string.request_reason_ok)
                        scope.showRequestReasonDialog(
                            deniedList, message, ok
                        )
                    }
                }
                .onForwardToSettings { scope: ForwardScope, deniedList: MutableList<String> ->
                    val message = getString(R.string.forward_settings)
                    val ok = getString(R.string.request_reason_ok)
                    val cancel = getString(R.string.request_reason_cancel)
                    scope.showForwardToSettingsDialog(deniedList, message, ok, cancel)
                }.request { allGranted: Boolean, _: MutableList<String>, _: MutableList<String> ->
                    if (!allGranted) {
                        ToastUtils.show(R.string.permission_never_ask_again_sany)
                        finish()
                    } else {
                        XLog.i(TAG, "onPermissionGranted")
                        if (!hasInit) {
                            hasInit = true
                            initData()
                            initListener()
                        }
                        requestData()
                    }
                }
        } else {
            XLog.i(TAG, "onPermissionGranted")
            if (!hasInit) {
                hasInit = true
                initData()
                initListener()
            }
            requestData()
        }
    }

    override fun requestData() {
        // Runs only while not recording, so a recording that continues in the background after
        // onStop keeps its engine. The state becomes SETUP_STATE at once, even though on the first
        // open the camera only opens after the 100 ms delay.
        if (!mViewModel.surfaceCallback.isRecording()) {
            if (cameraEngine == null) {
                lifecycleScope.launch {
                    //这里加了个延时，确保view已经显示出来
                    delay(100)
                    openCamera()
                }
            } else {
                // An engine kept from before is reopened with the saved resolution and its frame
                // listener reattached; onStop closes the camera without clearing the field.
                cameraEngine?.openCamera(
                    SettingShared.getCallResolution(this), SurfaceTexture(-1)
                )
                cameraEngine?.setOnNewFrameListener(mViewModel.onFrameListener)
            }
            mRecordState = SETUP_STATE
        }
    }

    /**
     * 返回可用空间减去保留空间(100M)，空间不足时返回-1.
     */
    private fun showStorageWarnWindow(availSize: Long): Long {
        // Examples: 250 MB free sets the interval to 5000 ms and returns 150 MB in bytes. 500 MB
        // free sets it to 10000 ms. 80 MB free returns -1 and leaves the interval as it was.
        Log.d(TAG, "availSize=$availSize:${1024 * 1024 * 100}")
        if (availSize > 1024 * 1024 * 400) {
            STORAGE_CHECK_TIME_MS = 10000
        }
        if (availSize >= 1024 * 1024 * 100 && availSize <= 1024 * 1024 * 400) {
            STORAGE_CHECK_TIME_MS = 5000
        }
        if (availSize < 100 * 1024 * 1024) {
            return -1
        }
        return availSize - 100 * 1024 * 1024
    }

    private fun showLowStorageDlg() {
        // The dialog's click listener clears the field, so the next low-space event builds a new
        // dialog. While one is already added, nothing is shown again.
        if (mMemoryLowDialog == null) {
            mMemoryLowDialog = MemoryLowDialog.newInstance()
            mMemoryLowDialog?.setOnMemoryLowClickListener {
                mMemoryLowDialog = null
            }
        }
        if (mMemoryLowDialog?.isAdded == true) {
            return
        }
        if (isStateEnable) {
            DebugUtils.logI("showLowStorageDlg showDialog", 1)
            mMemoryLowDialog?.showDialog(supportFragmentManager)
        }
    }

    private fun showSaveRecordDialog() {
        // Offered only while recording. The dialog is filled before pauseRecordingVideo runs, so
        // it shows the time and mark count of the moment of the tap. Each button then acts on the
        // PAUSING_STATE that the pause leaves behind: confirm stops and saves, cancel resumes,
        // delete discards.
        if (mRecordState != RECORDING_STATE) {
            return
        }
        if (saveRecordDialog?.isAdded == true) {
            return
        }
        if (saveRecordDialog == null) {
            saveRecordDialog = SaveRecordDialog.newInstance()
            saveRecordDialog?.setOnSaveRecordClickListener(object :
                SaveRecordDialog.OnSaveRecordClickListener {
                // stopRecordingVideo only goes ahead from PAUSING_STATE, which the pause at the
                // end of showSaveRecordDialog has already set.
                override fun onCertainButtonClick() {
                    stopRecordingVideo()
                    saveRecordDialog = null
                }

                override fun onCancelClick() {
                    resumeRecordingVideo()
                    saveRecordDialog = null
                }

                override fun onDeleteClick() {
                    deleteRecordingVideo()
                    saveRecordDialog = null
                }
            })
        }
        // Length comes from recordTimeLong, which adds up timer ticks only, so paused intervals
        // are not counted.
        saveRecordDialog?.showDialog(
            recordTitle, TimeUtils.milliseconds2String(
                mRecordTimeMillsBeginRecord, TimeUtils.DEFAULT_YMD
            ), TimeUtil.formatTime(recordTimeLong), markCount, supportFragmentManager
        )
        pauseRecordingVideo()
    }

    override fun initView() {
        requestedOrientation = Configuration.ORIENTATION_PORTRAIT
        findViewById<BadgeImageButton>(R.id.img_marks)
            .setBadgeColorBackground(
                ContextCompat.getColor(
                    this, R.color.blue_color_level_3
                )
            )
        findViewById<BadgeImageButton>(R.id.img_marks).setBadgeNumber(0)
        recordHandler = RecordHandler(this)
        if (!hasCallback) {
            hasCallback = true
            val surfaceView: SurfaceView = findViewById(R.id.surface_preview)
            surfaceView.holder!!.addCallback(mViewModel.surfaceCallback)
        }
        findViewById<HiAlphaImageButton>(R.id.main_record_back).setOnClickListener(this)
        findViewById<RecordButton>(R.id.record_button).setOnClickListener(this)
        findViewById<HiAlphaButton>(R.id.switch_camera).setOnClickListener(this)
        findViewById<HiAlphaButton>(R.id.text_mark_btn).setOnClickListener(this)
        findViewById<HiAlphaButton>(R.id.quick_mark_btn).setOnClickListener(this)
        findViewById<HiAlphaImageButton>(R.id.img_history).setOnClickListener(this)
        findViewById<TextView>(R.id.recording_title).setOnClickListener(object :
            OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                showModifyTitle()
            }
        })
        // Each true value from the view model raises the badge count and saves it on
        // Dispatchers.IO; false or null is ignored.
        mViewModel.addMarkLiveData.observe(this) {
            if (it == true) {
                markCount++
                findViewById<BadgeImageButton>(R.id.img_marks).setBadgeNumber(markCount)
                ToastUtils.show(getString(R.string.mark_success))
                lifecycleScope.launch(Dispatchers.IO) {
                    saveMarkRecord()
                }
            }
        }
    }

    private suspend fun saveMarkRecord() {
        saveMarkCount()
    }

    private fun initVideoSourceDialog() {
        // Both listener paths clear the field, so the next tap creates a fresh dialog and
        // listener.
        if (videoSourceChooseDialog == null) {
            videoSourceChooseDialog = VideoSourceChooseDialog.newInstance()
            videoSourceChooseDialog?.setOnConfirmClickListener(object :
                VideoSourceChooseDialog.OnConfirmClickListener {
                override fun onConfirmClick(choosePosition: Int) {
                    // Launched rather than run inline, so the switch happens after this dialog
                    // callback returns, still on the main thread.
                    lifecycleScope.launch(Dispatchers.Main) {
                        switchVideoSource(choosePosition)
                    }
                    videoSourceChooseDialog = null
                }

                override fun onCancel() {
                    videoSourceChooseDialog = null
                }
            })
        }
    }

    //切换到选中的视频源
    private fun switchVideoSource(choosePosition: Int) {
        // This runs on the main thread. The old engine is closed and its frame listener cleared
        // before the selected one is opened. choosePosition indexes cameraList in the same order
        // used to build the dialog list.
        closeCamera()
        // The field is replaced before updateOrientation reads it, so the source type matches the
        // newly chosen engine.
        cameraEngine = CameraPlugin.getInstance().cameraList[choosePosition]
        updateOrientation()
        cameraEngine?.setOnNewFrameListener(mViewModel.onFrameListener)
        cameraEngine?.openCamera(
            SettingShared.getCallResolution(this), SurfaceTexture(-1)
        )
    }

    private fun startRecord(recordTitle: String, category: String) {
        // The entity is filled in memory first so later marks and title edits can read it at once.
        // createInspectRecord then runs in a coroutine, and the caller goes on to startRecordVideo
        // without waiting for it.
        inspectRecord = RecordEntity()
        inspectRecord?.title = recordTitle
        inspectRecord?.category = category
        inspectRecord?.creater = MiriRenPS.currentNo
        inspectRecord?.createrName = MiriRenPS.currentName
        val currentTime = System.currentTimeMillis()
        inspectRecord?.startTimeLong = currentTime
        inspectRecord?.startTime = TimeUtils.milliseconds2String(currentTime)
        // A local copy is taken so the launched coroutine works on this entity even if the field
        // is replaced later.
        val record = inspectRecord
        if (record != null) {
            lifecycleScope.launch {
                createInspectRecord(record)
            }
        }
    }

    private fun showVideoSourceDialog() {
        initVideoSourceDialog()
        if (videoSourceChooseDialog?.isAdded == true) {
            return
        }
        if (isStateEnable) {
            // One item per engine, in cameraList order and with its in-use flag, so the confirmed
            // position maps back to the same engine in switchVideoSource.
            val videoSourceList: ArrayList<VideoSourceItem> = ArrayList()
            val frameSources = CameraPlugin.getInstance().cameraList
            for (source in frameSources) {
                val videoSource = VideoSourceItem(source.info, source.inUse())
                videoSourceList.add(videoSource)
            }
            if (videoSourceList.size > 0) {
                videoSourceChooseDialog?.showDialog(videoSourceList, supportFragmentManager)
            } else {
                ToastUtils.show(getString(R.string.no_video_source))
            }
        }
    }

    private fun showTextTagDialog() {
        // Without configured tags there is nothing to choose, so only a toast is shown.
        if (MiriRenPS.recordConfig.tagList.isEmpty()) {
            ToastUtils.show(getString(R.string.no_tag))
            return
        }
        if (textTagDialog == null) {
            textTagDialog = TextTagDialog.newInstance()
            textTagDialog?.setOnConfirmClickListener(object :
                TextTagDialog.OnConfirmClickListener {
                override fun onConfirmClick(tag: String) {
                    // The offset is passed in whole seconds; for example, a recordTimeLong of
                    // 12,345 ms gives 12.
                    inspectRecord?.let { mViewModel.textRecord(it.id, recordTitle, tag, recordTimeLong / 1000) }
                    textTagDialog = null
                }

                override fun onCancel() {
                    textTagDialog = null
                }
            })
        }
        if (textTagDialog?.isAdded == true) {
            return
        }
        if (isStateEnable) {
            val markList: ArrayList<VideoSourceItem> = ArrayList()
            if (MiriRenPS.recordConfig.tagList.isNotEmpty()) {
                for (item in MiriRenPS.recordConfig.tagList) {
                    markList.add(VideoSourceItem(item))
                }
            }
            textTagDialog?.showDialog(markList, supportFragmentManager)
        }
    }

    private fun startRecordDialog() {
        // Recording cannot start without at least one category, because the dialog asks for one.
        if (MiriRenPS.recordConfig.categoryList.isEmpty()) {
            ToastUtils.show(getString(R.string.no_category_list))
            return
        }
        if (editChooseDialog == null) {
            editChooseDialog = EditChooseDialog.newInstance()
            editChooseDialog?.setOnConfirmClickListener(object :
                EditChooseDialog.OnConfirmClickListener {
                override fun onConfirmClick(title: String, category: String) {
                    recordTitle = title
                    findViewById<TextView>(R.id.recording_title).text = title
                    // The entity is created before the video starts, so marks made right after
                    // starting already have a record to refer to.
                    startRecord(recordTitle, category)
                    startRecordVideo()
                    editChooseDialog = null
                }

                override fun onCancel() {
                    editChooseDialog = null
                }
            })
        }
        // Shown only while the fragment state is usable and the dialog is not already added.
        if (isStateEnable && editChooseDialog != null && editChooseDialog?.isAdded == false) {
            DebugUtils.logI("editChooseDialog showDialog", 1)
            editChooseDialog?.showDialog(
                MiriRenPS.recordConfig.categoryList, supportFragmentManager
            )
        }
    }

    /**
     * The dialog is created even while isStateEnable is false, but it is only shown while the flag
     * is set and the dialog is not yet added.
     */
    private fun showLoading(tips: String) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance()
        }
        if (!isStateEnable) {
            return
        }
        if (loadingDialog?.isAdded == false) {
            loadingDialog?.showContent(tips)
            loadingDialog?.showDialog(supportFragmentManager)
        }
    }

    private fun hideLoading() {
        // The field is cleared only if the dialog was added. While the flag is false the dialog is
        // dropped without being hidden.
        if (loadingDialog?.isAdded == true) {
            if (isStateEnable) {
                loadingDialog?.hideDialog()
            }
            loadingDialog = null
        }
    }

    override fun initListener() {

    }

    private fun showModifyTitle() {
        // Confirming updates the on-screen title at once and stores it in the record on
        // Dispatchers.IO.
        if (modifyTitleDialog == null) {
            modifyTitleDialog = ModifyTitleDialog.newInstance()
            modifyTitleDialog?.setOnConfirmClickListener(object :
                ModifyTitleDialog.OnConfirmClickListener {
                override fun onConfirmClick(title: String) {
                    recordTitle = title
                    findViewById<TextView>(R.id.recording_title).text = title
                    lifecycleScope.launch(Dispatchers.IO) {
                        modifyRecordTitle()
                    }
                    modifyTitleDialog = null
                }

                override fun onCancel() {
                    modifyTitleDialog = null
                }
            })
        }
        if (modifyTitleDialog?.isAdded == true) {
            return
        }
        if (isStateEnable) {
            modifyTitleDialog?.showDialog(recordTitle, supportFragmentManager)
        }
    }

    //保存修改后的标题
    private suspend fun modifyRecordTitle() {
        // Copies the new title into the entity before saveRecordTitle, so the stored record
        // matches the label.
        inspectRecord?.title = recordTitle
        saveRecordTitle()
    }

    private fun markRecord() {
        // Quick mark at the current offset in whole seconds. The count and badge update later
        // through addMarkLiveData.
        inspectRecord?.let { mViewModel.markRecord(it.id, recordTitle, recordTimeLong / 1000) }
    }

    override fun onClick(v: View) {
        // Record and mark taps are queued as handler messages, and RecordHandler checks them
        // against mRecordState. History is blocked only in RECORDING_STATE, so it can still be
        // opened while paused.
        when (v.id) {
            R.id.record_button -> recordHandler?.sendEmptyMessage(MSG_START_RECORD)
            R.id.switch_camera -> showVideoSourceDialog()
            R.id.text_mark_btn -> recordHandler?.sendEmptyMessage(MSG_TEXT_MARK)
            R.id.quick_mark_btn -> recordHandler?.sendEmptyMessage(MSG_QUICK_MARK)
            R.id.main_record_back -> onBackClick()
            R.id.img_history -> {
                if (mRecordState == RECORDING_STATE) {
                    ToastUtils.show(getString(R.string.recording))
                    return
                }
                val navigatorEngine = MiriRenPS.sdkConfig.navigatorEngine
                navigatorEngine?.navigationToRecordingList(this)
            }
        }
    }

    override fun initData() {
        // Runs its body once per activity instance. The upload service is started as a foreground
        // service, while the file observer created here only starts watching in onResume.
        if (!mHasPermission) {
            mHasPermission = true
            initUsbReceiver()
            initCameras()
            mVideoFileObserver =
                VideoFileObserver(Storage.filePath(), FileObserver.CLOSE_WRITE)
            if (recordUploadIntent == null) {
                recordUploadIntent = Intent(this, RecordUploadService::class.java)
                ContextCompat.startForegroundService(this, recordUploadIntent!!)
            }
        }
    }

    private fun handleScheme() {
        // With no URI on the launching intent nothing happens. A URI that DeviceUtil rejects, or
        // one without a non-empty action query parameter, closes the whole task through
        // finishAffinity; an action of record is only logged.
        val uri = intent.data
        if (uri != null) {
            val scheme = uri.toString()
            val action = uri.getQueryParameter("action")
            XLog.e(TAG, "URL:%s, action:%s", scheme, action)
            if (DeviceUtil.schemeValid(applicationContext, scheme) && action != null && action.isNotEmpty()) {
                if (action == "record") {
                    DebugUtils.logI("From Scheme:$action", 1)
                }
            } else {
                XLog.e(TAG, "参数错误: %s", scheme)
                finishAffinity()
            }
        }
    }

    private fun initCameras() {
        // The callback given to enterRecord closes the screen after a 300 ms delay.
        mViewModel.enterRecord {
            finishedDelay(300)
        }
        initUsbCamera()
    }

    private fun initUsbCamera() {
        // USB enumeration runs on Dispatchers.IO, off the main thread.
        launch {
            withContext(Dispatchers.IO) {
                scanAttachedDevice()
            }
        }
    }

    /**
     * Scans the attached usb devices and checks the permission of each UVC camera.
     */
    private fun scanAttachedDevice() {
        XLog.i(TAG, "start scanAttachedDevice:")
        // Only devices that DeviceUtil.isUVC accepts get a permission check; other attached
        // devices are skipped.
        val deviceList = usbManager.deviceList
        for (it in deviceList.values) {
            if (DeviceUtil.isUVC(it)) {
                checkUsbPermission(it)
            }
        }
        XLog.i(TAG, "scan finished")
    }

    private fun initUsbReceiver() {
        // The permission receiver listens for the literal action ACTION_USB_PERMISSION and only
        // logs it. The attach/detach listener checks permission for newly attached UVC devices and
        // removes detached devices from CameraPlugin.
        val filter = IntentFilter()
        filter.addAction("ACTION_USB_PERMISSION")
        mUsbPermissionActionReceiver = UsbPermissionActionReceiver()
        registerReceiver(mUsbPermissionActionReceiver, filter)
        mUsbBroadcastReceiver = USBBroadcastReceiver()
        mUsbBroadcastReceiver?.registerUsbReceiver(LeiaBoxUtils.getContext())
        mUsbBroadcastReceiver?.setUsbListener { usbDevice, state ->
            if (state == USBBroadcastReceiver.State.ATTACHED) {
                if (DeviceUtil.isUVC(usbDevice)) {
                    checkUsbPermission(usbDevice)
                }
            } else if (state == USBBroadcastReceiver.State.DETACHED) {
                CameraPlugin.getInstance().unRegisterUSBCamera(usbDevice)
            }
        }
    }

    //开始录制
    private fun startRecordVideo() {
        XLog.i(TAG, "startRecordVideo")
        // Works only from SETUP_STATE, so a call while recording or paused does nothing. With an
        // empty storage path the state stays SETUP_STATE, and the method only logs on IO and shows
        // an error toast on Main.
        if (mRecordState != SETUP_STATE) {
            return
        }
        if (ExtUtils.isNullString(Storage.filePath())) {
            lifecycleScope.launch {
                withContext(kotlinx.coroutines.Dispatchers.IO) {
                    DebugUtils.loge("startRecordVideo filePath is empty", 1)
                }
                withContext(kotlinx.coroutines.Dispatchers.Main) {
                    ToastUtils.show(resources.getString(R.string.video_recording_error))
                }
            }
        } else {
            // The state changes before the encoder starts, so a second record tap in the meantime
            // opens the save dialog instead of starting again.
            mRecordState = RECORDING_STATE
            markCount = 0
            recordTimeLong = 0
            findViewById<BadgeImageButton>(R.id.img_marks).setBadgeNumber(markCount)
            val recordingTime =
                findViewById<TextView>(R.id.recording_time)
            recordingTime?.text = getString(R.string.record_default_time)
            findViewById<ConstraintLayout>(R.id.cl_recording).visibility = View.VISIBLE
            val recordingTitle = findViewById<TextView>(R.id.recording_title)
            recordingTitle?.visibility = View.VISIBLE
            //开始录制视频的某些逻辑
            findViewById<RecordButton>(R.id.record_button).startRecord()
            val videoFilePath: String = Storage.filePath()
            val dir = File(videoFilePath)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // Example: storage path P and record file name N give P/VIDEO_N.mp4.
            mLocalVideoPath =
                videoFilePath + File.separator + "VIDEO_" + Storage.getRecordFileName() + ".mp4"
            DebugUtils.logI("startRecordVideo videoPath:$mLocalVideoPath", 1)
            mViewModel.surfaceCallback.startRecord(
                mLocalVideoPath,
                object : MediaEncoder.MediaEncoderListener {
                    override fun onPrepared(encoder: MediaEncoder?) {
                        XLog.i(TAG, "video record onPrepared")
                    }

                    override fun onStopped(encoder: MediaEncoder?) {
                        XLog.i(TAG, "video record onStopped")
                        // onStopped may fire for each encoder; only the video encoder's stop ends
                        // the recording, so the wrap-up runs once per recording.
                        if (encoder is MediaVideoEncoder) {
                            endRecordAndDialogTip()
                        }
                    }
                })
            // First tick after 100 ms; from then on updateRecordTime reposts itself.
            recordHandler?.sendEmptyMessageDelayed(
                MSG_UPDATE_RECORDING_TIME, TIMERINTERVAL
            )
            mRecordTimeMillsBeginRecord = System.currentTimeMillis()
            DebugUtils.logI(
                "startRecordVideo startTime:" + (TimeUtils.milliseconds2String(
                    mRecordTimeMillsBeginRecord
                )), 1
            )
        }
    }

    //停止录制
    private fun stopRecordingVideo() {
        // Accepts only PAUSING_STATE or DELETING_STATE, so callers pause or delete first. The
        // state is not changed here; it returns to SETUP_STATE once the video encoder reports
        // onStopped and endRecordAndDialogTip runs.
        if (mRecordState != PAUSING_STATE && mRecordState != DELETING_STATE) {
            return
        }
        findViewById<ConstraintLayout>(R.id.cl_recording).visibility = View.INVISIBLE
        val recordingTitle = findViewById<TextView>(R.id.recording_title)
        recordingTitle?.visibility = View.INVISIBLE
        mRecordTimeMillsBeginRecord = 0
        markCount = 0
        findViewById<BadgeImageButton>(R.id.img_marks).setBadgeNumber(markCount)
        DebugUtils.logI("stopRecordingVideo", 1)
        // stopRecord leads to the encoder's onStopped callback. recordTimeLong is kept, so the
        // final length stays available.
        mViewModel.surfaceCallback.stopRecord()
    }

    //录制完毕
    private fun endRecordAndDialogTip() {
        XLog.i(TAG, "endRecordAndDialogTip:$mRecordState")
        // Switches to the main dispatcher, so state and UI change on the UI thread whichever
        // thread the encoder callback came from. In DELETING_STATE the file is removed on IO.
        // Otherwise the record is saved on IO unless the path is empty. Both paths end back in
        // SETUP_STATE and finish the activity if a back press started the stop.
        lifecycleScope.launch(kotlinx.coroutines.Dispatchers.Main) {
            if (mRecordState == DELETING_STATE) {
                withContext(kotlinx.coroutines.Dispatchers.IO) {
                    finishDeletedRecord()
                }
                withContext(kotlinx.coroutines.Dispatchers.Main) {
                    onRecordDeleted()
                }
            } else {
                if (mLocalVideoPath.isEmpty()) {
                    recordTimeLong = 0
                    ToastUtils.show(resources.getString(R.string.video_recording_error))
                } else {
                    ToastUtils.show(resources.getString(R.string.video_record_end))
                    DebugUtils.logI("record end:$mLocalVideoPath", 1)
                    withContext(kotlinx.coroutines.Dispatchers.IO) {
                        updateRecordEntity()
                    }
                }
                withContext(kotlinx.coroutines.Dispatchers.Main) {
                    onRecordEndFinished()
                }
            }
        }
    }

    //删除已录制的视频文件
    private fun finishDeletedRecord() {
        // A missing file is skipped, and the result of delete is not checked.
        val videoFile = File(mLocalVideoPath)
        if (videoFile.exists()) {
            videoFile.delete()
        }
    }

    private fun onRecordDeleted() {
        // Hides the loading dialog that deleteRecordingVideo showed and resets the time, because
        // the discarded recording has no length to show.
        hideLoading()
        recordTimeLong = 0
        mRecordState = SETUP_STATE
        if (isQuiting) {
            finishedDelay(0)
        }
    }

    //保存记录并上传
    private suspend fun updateRecordEntity() {
        saveEndedRecord()
    }

    private fun onRecordEndFinished() {
        mRecordState = SETUP_STATE
        if (isQuiting) {
            finishedDelay(0)
        }
    }

    fun uploadRecord(uploadId: Long) {
        // -1 means there is nothing to upload; any other id is uploaded on Dispatchers.IO.
        if (uploadId == -1L) return
        lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            uploadRecordData(uploadId)
        }
    }

    private suspend fun uploadRecordData(uploadId: Long) {
        uploadRecordById(uploadId)
    }

    private fun closeCamera() {
        // The frame listener is cleared after closing so no late frames reach the view model, and
        // the field is nulled so the next open gets a fresh engine.
        XLog.i(TAG, "closeCamera")
        cameraEngine?.closeCamera()
        cameraEngine?.setOnNewFrameListener(null)
        cameraEngine = null
    }

    private fun onBackClick() {
        // While recording, back does not leave at once: it marks the activity as quitting and
        // opens the save dialog, which pauses the recording. Save or delete then finishes the
        // activity once the encoder stops, while cancel resumes and clears isQuiting. In any other
        // state the activity finishes straight away.
        if (mRecordState == RECORDING_STATE) {
            isQuiting = true
            showSaveRecordDialog()
        } else {
            finishedDelay(0)
        }
    }

    private fun pauseRecordingVideo() {
        // Works only from RECORDING_STATE. Removing pending timer messages freezes recordTimeLong,
        // so paused time is not counted.
        if (mRecordState != RECORDING_STATE) {
            return
        }
        mRecordState = PAUSING_STATE
        recordHandler?.removeMessages(MSG_UPDATE_RECORDING_TIME)
        DebugUtils.logI("pauseRecordingVideo", 1)
        findViewById<RecordButton>(R.id.record_button).stopRecord()
        mViewModel.surfaceCallback.suspendRecord()
    }

    private fun resumeRecordingVideo() {
        // Clearing isQuiting means that a later save, after the user cancelled leaving, does not
        // close the activity.
        if (mRecordState != PAUSING_STATE) {
            return
        }
        mRecordState = RECORDING_STATE
        isQuiting = false
        DebugUtils.logI("resumeRecordingVideo", 1)
        findViewById<RecordButton>(R.id.record_button).startRecord()
        recordHandler?.sendEmptyMessageDelayed(
            MSG_UPDATE_RECORDING_TIME, TIMERINTERVAL
        )
        mViewModel.surfaceCallback.continueRecord()
    }

    private fun deleteRecordingVideo() {
        // Works only from PAUSING_STATE. DELETING_STATE is set before stopRecordingVideo so that
        // method accepts it, and endRecordAndDialogTip later deletes the file instead of saving
        // it.
        if (mRecordState != PAUSING_STATE) {
            return
        }
        mRecordState = DELETING_STATE
        val loading = getString(R.string.delete_loading)
        showLoading(loading)
        stopRecordingVideo()
    }

    override fun onBackPressed() {
        onBackClick()
    }

    private fun requestAudioFocus(play: Boolean) {
        SoundPlayUtil.getInstance(LeiaBoxUtils.getContext())
            .requestAudioFocus(LeiaBoxUtils.getContext(), play)
    }

    /**
     * when screen is locked,onPause() is called,onResume() will be called when screen on again.
     */
    override fun onPause() {
        // Releases the wake lock that onResume acquired, and stops the file observer so no
        // saved-file callbacks arrive while in the background.
        DebugUtils.logI("onPause", 1)
        isPaused = true
        Util.releaseWakeLock()
        if (mHasPermission && mVideoFileObserver != null) {
            mVideoFileObserver?.stopWatching()
            mVideoFileObserver?.setVideoSaveCallback(null)
        }
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        DebugUtils.logI("onStart", 1)
        isStateEnable = true
    }

    override fun onResume() {
        DebugUtils.logI("onResume", 1)
        super.onResume()
        // Set again here because onSaveInstanceState clears it.
        isStateEnable = true
        val recordingTime =
            findViewById<TextView>(R.id.recording_time)
        // The label is refreshed from the added-up time, so it is correct after returning to the
        // screen.
        recordingTime?.text = TimeUtil.formatTime(recordTimeLong)
        requestAudioFocus(true)
        mPendingUpdateStorageSpace = false
        isPaused = false
        Util.acquireWakeLock(LeiaBoxUtils.getContext())
        if (mHasPermission && mVideoFileObserver != null) {
            mVideoFileObserver?.startWatching()
            mVideoFileObserver?.setVideoSaveCallback(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Cleared before super so that no dialog is shown once the fragment state has been saved.
        isStateEnable = false
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        isStateEnable = false
        super.onStop()
        XLog.i(TAG, "onStop")
        // While recording, the camera stays open so capture goes on in the background. Otherwise
        // the camera is closed but the field is kept, so requestData reopens the same engine.
        if (!mViewModel.surfaceCallback.isRecording()) {
            //如果停止录制就需要释放资源
            cameraEngine?.closeCamera()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        XLog.i(TAG, "onDestroy")
        if (!isResourceReleased) {
            releaseResource()
        }
    }

    private fun hideDialog() {
        if (loadingDialog?.isAdded == true) {
            loadingDialog?.hideDialog()
            loadingDialog = null
        }
        if (videoSourceChooseDialog?.isAdded == true) {
            videoSourceChooseDialog?.dismiss()
            videoSourceChooseDialog = null
        }
        if (textTagDialog?.isAdded == true) {
            textTagDialog?.dismiss()
            textTagDialog = null
        }
        if (editChooseDialog?.isAdded == true) {
            editChooseDialog?.dismiss()
            editChooseDialog = null
        }
        if (mMemoryLowDialog?.isAdded == true) {
            mMemoryLowDialog?.dismiss()
            mMemoryLowDialog = null
        }
        if (saveRecordDialog?.isAdded == true) {
            saveRecordDialog?.dismiss()
            saveRecordDialog = null
        }
        if (modifyTitleDialog?.isAdded == true) {
            modifyTitleDialog?.dismiss()
            modifyTitleDialog = null
        }
    }

    private fun unregisterReceiver() {
        if (mUsbPermissionActionReceiver != null) {
            unregisterReceiver(mUsbPermissionActionReceiver)
        }
        if (mUsbBroadcastReceiver != null) {
            mUsbBroadcastReceiver?.setUsbListener(null)
            mUsbBroadcastReceiver?.unregisterUsbReceiver(LeiaBoxUtils.getContext())
        }
    }

    private fun releaseResource() {
        // Order: audio focus and receivers first, then handler messages, camera, recorder and
        // preview callback, and last the dialogs and leaving the view model's record session.
        XLog.i(TAG, "releaseResource")
        requestAudioFocus(false)
        unregisterReceiver()
        // Removing every message stops the timer and drops queued button actions before the camera
        // and recorder are torn down.
        recordHandler?.removeCallbacksAndMessages(null)
        cameraEngine?.closeCamera()
        mViewModel.surfaceCallback.stopRecord()
        mViewModel.surfaceCallback.stop()
        if (hasCallback) {
            hasCallback = false
            val surfaceView: SurfaceView = findViewById(R.id.surface_preview)
            surfaceView.holder!!.removeCallback(mViewModel.surfaceCallback)
        }
        hideDialog()
        mViewModel.leaveRecord()
        isResourceReleased = true
    }

    private fun checkDiskSize(): Boolean {
        // When DeviceUtil reports too little space, a dialog with only a confirm button is shown
        // that leaves through onBackPressed, and false stops startRecordFlow from opening the
        // start dialog.
        if (!DeviceUtil.checkDiskSize()) {
            CommonDialog()
                .setContent(resources.getString(R.string.sdcard_space_not_enough))
                .setOnCertainButtonClickListener {
                    onBackPressed()
                }
                .setCancelBtnShow(false)
                .show(supportFragmentManager, "DiskCheck")
            return false
        }
        return true
    }

    private fun openCamera() {
        // Asks CameraPlugin for the next engine. When none is returned, only an error is logged
        // and cameraEngine stays null, so a later requestData tries again.
        cameraEngine = CameraPlugin.getInstance().nextCameraEngine(false)
        if (cameraEngine == null) {
            DebugUtils.loge("switchCamera cameraEngine is null", 1)
        } else {
            updateOrientation()
            cameraEngine?.setOnNewFrameListener(mViewModel.onFrameListener)
            cameraEngine?.openCamera(
                SettingShared.getCallResolution(this), SurfaceTexture(-1)
            )
        }
    }

    private fun updateOrientation() {
        XLog.i(TAG, "updateOrientation")
        // Orientation and source changes are posted to the UI thread.
        runOnUiThread {
            // runOnUiThread runs this block at once when already on the main thread, as from
            // switchVideoSource and openCamera, so the source type is set before the engine opens.
            // NativeCameraEngine is tested before IVideoSource, and a null isFrontCamera counts as
            // a back camera. Any other IVideoSource uses LANDSCAPE_BACK_CAMERA in both
            // orientations.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                XLog.i(TAG, "updateOrientation ORIENTATION_PORTRAIT")
                if (cameraEngine is NativeCameraEngine) {
                    XLog.i(TAG, "updateOrientation NativeCameraEngine")
                    val nativeCameraEngine = cameraEngine as NativeCameraEngine
                    if (nativeCameraEngine.isFrontCamera == true) {
                        mViewModel.surfaceCallback.updateSource(RecordSurfaceCallback.SourceType.PORTRAIT_FRONT_CAMERA)
                    } else {
                        mViewModel.surfaceCallback.updateSource(RecordSurfaceCallback.SourceType.PORTRAIT_BACK_CAMERA)
                    }
                } else if (cameraEngine is IVideoSource) {
                    XLog.i(TAG, "updateOrientation IVideoSource")
                    mViewModel.surfaceCallback.updateSource(RecordSurfaceCallback.SourceType.LANDSCAPE_BACK_CAMERA)
                }
                cameraEngine?.setOrientation(MediaEngineConstant.ScreenOrientation.PORTRAIT)
            } else {
                XLog.i(TAG, "updateOrientation ORIENTATION_LANDSCAPE")
                if (cameraEngine is NativeCameraEngine) {
                    XLog.i(TAG, "updateOrientation NativeCameraEngine")
                    val nativeCameraEngine = cameraEngine as NativeCameraEngine
                    if (nativeCameraEngine.isFrontCamera == true) {
                        mViewModel.surfaceCallback.updateSource(RecordSurfaceCallback.SourceType.LANDSCAPE_FRONT_CAMERA)
                    } else {
                        mViewModel.surfaceCallback.updateSource(RecordSurfaceCallback.SourceType.LANDSCAPE_BACK_CAMERA)
                    }
                } else if (cameraEngine is IVideoSource) {
                    XLog.i(TAG, "updateOrientation IVideoSource")
                    mViewModel.surfaceCallback.updateSource(RecordSurfaceCallback.SourceType.LANDSCAPE_BACK_CAMERA)
                }
                cameraEngine?.setOrientation(MediaEngineConstant.ScreenOrientation.LANDSCAPE)
            }
        }
    }

    /**
     * Receives the USB permission broadcast registered in initUsbReceiver and only logs its
     * action.
     */
    private inner class UsbPermissionActionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val action = intent.action
            XLog.i(TAG, "mUsbPermissionActionReceiver action:" + action)
        }
    }

    /**
     * Skips files that no longer exist and files saved while paused. Otherwise it keeps a
     * thumbnail of the saved video in mBmpShow.
     */
    override fun onVideoFileSaved(path: String) {
        val videoFile = File(path)
        if (!videoFile.exists()) {
            return
        }
        if (isPaused) {
            return
        }
        mBmpShow = Util.createVideoThumbnail(path)
        DebugUtils.logI("onVideoFileSaved:$path", 1)
    }

    private fun updateRecordTime() {
        // Each tick adds 100 ms of recorded time rather than reading the clock, so the value
        // counts ticks while recording.
        recordTimeLong += TIMERINTERVAL
        findViewById<TextView>(R.id.recording_time)?.text =
            TimeUtil.formatTime(recordTimeLong)
        if (findViewById<ConstraintLayout>(R.id.cl_recording).visibility != View.VISIBLE) {
            findViewById<ConstraintLayout>(R.id.cl_recording).visibility = View.VISIBLE
        }
        // Example: with the 10000 ms interval the first check comes at the 100th tick. If free
        // space is then between 100 MB and 400 MB, the interval becomes 5000 and later checks land
        // at 15000, 20000 and so on.
        if (recordTimeLong % STORAGE_CHECK_TIME_MS == 0L) {
            mPendingUpdateStorageSpace = true // 每隔STORAGE_CHECK_TIME_MS检查一次存储空间
            val start = System.nanoTime()
            val availSize = Storage.getAvailableSpace()
            val costTime = System.nanoTime() - start
            Log.d("check_storage", "check storage cost:$costTime")
            val ret = showStorageWarnWindow(availSize)
            // With under 100 MB free the recording is saved. It pauses first so stopRecordingVideo
            // accepts the state, then returns without posting the next tick.
            if (ret < 0) {
                showLowStorageDlg()
                //空间不足
                pauseRecordingVideo()
                stopRecordingVideo()
                return
            }
        }
        // Same pause-then-stop order as the low-space case. The next tick is posted only while
        // under the one-hour limit, which keeps the timer running.
        if (recordTimeLong >= 3600000L) {
            //超过一个小时,自动保存
            pauseRecordingVideo()
            stopRecordingVideo()
        } else {
            recordHandler?.sendEmptyMessageDelayed(
                MSG_UPDATE_RECORDING_TIME, TIMERINTERVAL
            )
        }
    }

    /**
     * Handler on the main looper that holds the activity weakly, so pending delayed ticks do not
     * keep a destroyed activity reachable. Messages that arrive after the activity is collected
     * are dropped.
     */
    private class RecordHandler(recordingActivity: RecordingActivity) :
        Handler(Looper.getMainLooper()) {
        private val mActivity: WeakReference<RecordingActivity> = WeakReference(recordingActivity)

        override fun handleMessage(msg: Message) {
            val activity = mActivity.get()
            if (activity != null) {
                when (msg.what) {
                    MSG_UPDATE_RECORDING_TIME -> {
                        activity.updateRecordTime()
                    }

                    MSG_START_RECORD -> {
                        // In RECORDING_STATE a record tap opens the save dialog. In SETUP_STATE it
                        // checks disk space and asks for a title and category. In any other state
                        // it is ignored.
                        if (activity.mRecordState == RECORDING_STATE) {
                            activity.showSaveRecordDialog()
                        } else if (activity.mRecordState == SETUP_STATE) {
                            CoroutineScope(Dispatchers.Main).launch {
                                startRecordFlow(activity)
                            }
                        }
                    }

                    MSG_TEXT_MARK -> {
                        if (activity.mRecordState == RECORDING_STATE) {
                            activity.showTextTagDialog()
                        } else {
                            ToastUtils.show(activity.getString(R.string.not_record_state))
                        }
                    }

                    MSG_QUICK_MARK -> {
                        if (activity.mRecordState == RECORDING_STATE) {
                            activity.markRecord()
                        } else {
                            ToastUtils.show(activity.getString(R.string.not_record_state))
                        }
                    }
                }
            }
        }

        //检查磁盘空间后弹出开始记录的弹窗
        private fun startRecordFlow(activity: RecordingActivity) {
            // The start dialog is shown only when checkDiskSize returns true; otherwise its own
            // low-space dialog is already showing.
            if (activity.checkDiskSize()) {
                activity.startRecordDialog()
            }
        }
    }
}
