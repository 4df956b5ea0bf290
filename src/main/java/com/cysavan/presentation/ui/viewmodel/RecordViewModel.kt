/*
 * The view model drives a recording screen. enterRecord starts the shared RecordSurfaceCallback at
 * the saved call resolution and registers two NativeCameraEngine instances with CameraPlugin.
 * leaveRecord closes the camera and leaves recording through MediaEngineHolder. Camera frames
 * reach the surface callback through the lazily built OnNewFrame listener, which forwards byte or
 * texture frames with mirroring disabled. markRecord and textRecord insert a MarkEntity on the IO
 * dispatcher and then signal addMarkLiveData.
 */
package com.cysavan.presentation.ui.viewmodel

import android.graphics.SurfaceTexture
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.database.entity.MarkEntity
import com.cysavan.hileiaps.database.utils.RecordDataUtils
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.mediaengine.MediaEngineConstant
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.api.ICameraEngine
import com.cysavan.mediaengine.engines.CameraPlugin
import com.cysavan.mediaengine.engines.NativeCameraEngine
import com.cysavan.mediaengine.vslam.SlamInfo
import com.cysavan.presentation.ui.widget.RecordSurfaceCallback
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.TimeUtils
import com.cysavan.publiclib.utils.permissions.InlineRequestPermissionException
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecordViewModel: ViewModel() {

    private var surfaceCallbackOrNull: RecordSurfaceCallback? = null
    private var onFrameListenerOrNull: OnNewFrame? = null
    private var backCamera: ICameraEngine? = null
    private var frontCamera: ICameraEngine? = null
    /**
     * Creates OnNewFrame on the first read and returns that same instance on every later read.
     */
    val onFrameListener:ICameraEngine.OnNewFrameListener get() {
        if (onFrameListenerOrNull == null) {
            onFrameListenerOrNull = OnNewFrame()
        }
        return onFrameListenerOrNull!!
    }

    /**
     * An inner class, so each frame reads the view model's current surfaceCallbackOrNull; frames
     * that arrive before surfaceCallback is first read are dropped by the safe call.
     */
    inner class OnNewFrame: ICameraEngine.OnNewFrameListener {
        /**
         * Forwards an NV21 buffer with its full length, a timestamp taken at arrival and a freshly
         * constructed SlamInfo.
         */
        override fun onNewFrame(data: ByteArray, width: Int, height: Int, rotation: Int) {
            surfaceCallbackOrNull?.inputVideoFrame(
                data,
                data.size,
                width,
                height,
                MediaEngineConstant.VideoFMT.VIDEO_FMT_NV21,
                MediaEngineConstant.MirrorMode.VIDEO_MIRROR_MODE_DISABLED,
                System.currentTimeMillis(),
                SlamInfo()
            )
        }

        /**
         * Texture variant of the frame path: passes the SurfaceTexture and its matrix as the OES
         * texture format, stamped with the current wall-clock time.
         */
        fun onTextureFrame(
            surfaceTexture: SurfaceTexture?,
            matrix: FloatArray?,
            width: Int,
            height: Int,
            rotation: Int
        ) {
            surfaceCallbackOrNull?.inputVideoFrameGLES(
                surfaceTexture,
                0,
                matrix,
                width,
                height,
                MediaEngineConstant.VideoFMT.VIDEO_FMT_TEXTURE_OES,
                MediaEngineConstant.MirrorMode.VIDEO_MIRROR_MODE_DISABLED,
                System.currentTimeMillis()
            )
        }

        /**
         * Errors are only logged under TAG; recording state is left unchanged.
         */
        fun onError(error: Int) {
            XLog.i(TAG, "onError: %d", error)
        }
    }

    /**
     * Builds the callback on first read from the settings manager's root directory, then reuses it
     * for both enterRecord and the frame listener.
     */
    val surfaceCallback: RecordSurfaceCallback get() {
        if (surfaceCallbackOrNull == null) {
            surfaceCallbackOrNull = RecordSurfaceCallback(LeiaBoxUtils.getSettingManager().rootDir)
        }
        return surfaceCallbackOrNull as RecordSurfaceCallback
    }

    /**
     * Only InlineRequestPermissionException is caught, which shows a hint and calls failure. Any
     * other exception propagates to the caller. If the throw comes after start, the surface
     * callback stays started.
     */
    fun enterRecord(failure:() -> Unit) {
        try {
            val resolution = SettingShared.getCallResolution(LeiaBoxUtils.getContext())
            surfaceCallback.start(resolution)

            // The engine built with false is kept as backCamera and the one built with true as
            // frontCamera; each is registered right after creation.
            backCamera = NativeCameraEngine(LeiaBoxUtils.getContext(), false)
            CameraPlugin.getInstance().registerCamera(backCamera)
            frontCamera = NativeCameraEngine(LeiaBoxUtils.getContext(), true)
            CameraPlugin.getInstance().registerCamera(frontCamera)

            DebugUtils.logI("RecordViewModel enterRecord", 1)
            if (MediaEngineHolder.getInstance().videoSourceList.size > 0) {
                MediaEngineHolder.getInstance().videoSourceList.forEach {
                }
            }
        } catch (e: InlineRequestPermissionException) {
            ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.label_camera_permission_refuse_hint))
            failure.invoke()
        }
    }

    fun leaveRecord() {
        DebugUtils.logI("RecordViewModel leaveRecord", 1)
        // The camera is closed before the holder leaves recording.
        MediaEngineHolder.getInstance().closeCamera()
        MediaEngineHolder.getInstance().leaveRecord()
    }

    companion object {
        private const val TAG = "RecordViewModel"
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels any Rx subscriptions gathered in compositeDisposable when the view model is
        // destroyed.
        compositeDisposable.dispose()
    }

    private val compositeDisposable = CompositeDisposable()
    var addMarkLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    /**
     * Saves a "vr-point" mark with an empty description. Creator number, name and token are read
     * from MiriRenPS when the IO block runs.
     */
    fun markRecord(recordId: Long, title: String, tick: Long) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val markEntity = MarkEntity().apply {
                    this.markedRecordId = recordId
                    this.title = title
                    this.description = ""
                    this.type = "vr-point"
                    this.clientTime = TimeUtils.getCurTimeString()
                    this.creater = MiriRenPS.currentNo
                    this.createrName = MiriRenPS.currentName
                    this.token = MiriRenPS.sdkConfig.token
                    this.tick = tick
                }

                RecordDataUtils.insertMark(markEntity)
            }

            // Reached only after insertMark returns, so a failed insert posts nothing. postValue
            // delivers true to observers on the main thread.
            withContext(Dispatchers.Main) {
                addMarkLiveData.postValue(true)
            }
        }
    }

    /**
     * Same flow as markRecord, but keeps the caller's description and uses the type "vr-text".
     */
    fun textRecord(recordId: Long, title: String, description: String, tick: Long) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val markEntity = MarkEntity().apply {
                    this.markedRecordId = recordId
                    this.title = title
                    this.description = description
                    this.type = "vr-text"
                    this.clientTime = TimeUtils.getCurTimeString()
                    this.creater = MiriRenPS.currentNo
                    this.createrName = MiriRenPS.currentName
                    this.token = MiriRenPS.sdkConfig.token
                    this.tick = tick
                }

                RecordDataUtils.insertMark(markEntity)
            }

            withContext(Dispatchers.Main) {
                addMarkLiveData.postValue(true)
            }
        }
    }
}
