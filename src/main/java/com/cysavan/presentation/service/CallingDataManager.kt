/*
 * Holds the state of one call for the whole app as a lazily built singleton, and wires the call
 * into the media engine, camera, flash, telephony and system broadcasts. The expected order is:
 * init creates the coroutine scope and the InCallDataModel, initListener registers the receivers,
 * and requestData starts the call based on MiriRenPS.callingState.callType. Media-engine callbacks
 * come back to this object between enterChannel and leaveChannel, and it republishes them on
 * LiveDataBus keys for the UI. mCurrentState is shared by both telephony listeners and by
 * setCurrentState. destroy tears everything down, except while the floating window is showing;
 * then it only removes views and the channel stays alive.
 */
package com.cysavan.presentation.service

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.Enums
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.extensions.miriRenPSGlobalExceptionHandler
import com.cysavan.hileiaps.extensions.miriRenPSGlobalScope
import com.cysavan.hileiaps.floatview.CysavanFloat
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.MediaViewHolder
import com.cysavan.mediaengine.api.ICameraEngine
import com.cysavan.mediaengine.api.IMediaEngine
import com.cysavan.mediaengine.engines.CameraPlugin
import com.cysavan.mediaengine.engines.NativeCameraEngine
import com.cysavan.mediaengine.engines.ScreenCaptureEngine
import com.cysavan.mediaengine.entity.MediaAudioVolumeInfo
import com.cysavan.mediaengine.entity.NetworkLost
import com.cysavan.mediaengine.entity.NetworkQuality
import com.cysavan.presentation.receiver.NetworkBroadReceiver
import com.cysavan.presentation.receiver.ScreenSharingBroadcastReceiver
import com.cysavan.presentation.receiver.USBBroadcastReceiver
import com.cysavan.presentation.ui.activity.BaseCallingActivity
import com.cysavan.presentation.utils.FlashUtils
import com.cysavan.presentation.utils.PermissionUtil
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.entity.reqresult.CtrlResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.permissions.InlineRequestPermissionException
import com.cysavan.publiclib.utils.permissions.requestPermissionsForResult
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements both channel listener interfaces. enterChannel registers it with MediaEngineHolder
 * and leaveChannel clears it, so its callbacks arrive only between those two calls.
 */
class CallingDataManager private constructor() : IMediaEngine.ChannelStatusListener,
    IMediaEngine.ChannelVolumeListener{
    /**
     * Created in init and cancelled and set to null in destroy. Every launch uses mScope?., so a
     * launch made before init or after destroy is silently skipped. The SupervisorJob keeps one
     * failing child from cancelling the others.
     */
    private var mScope: CoroutineScope? = null

    //初始化InCallDataModel对象
    internal var inCallDataModel: InCallDataModel? = null
        private set

    /**
     * Only stored by setCtrlLiveData and returned by getLastCtrl; nothing else in this class reads
     * it.
     */
    private var currentCtrl: CtrlResult<String>? = null

    //画图轨迹数据
    var drawDataArray: CopyOnWriteArrayList<Any> = CopyOnWriteArrayList<Any>()

    //photo URI
    var whiteBoardUri: Uri? = null
    /**
     * Chooses how the flash is toggled: through the coroutine helpers while video is open, or
     * through FlashUtils directly otherwise.
     */
    private var isVideoOpen: Boolean = false
    /**
     * Set before the flash action actually runs; exposed read-only through flashLightState.
     */
    private var isFlashLightOpen = false
    /**
     * While true, requestData returns without starting anything and destroy only removes views, so
     * the call keeps running behind the floating window.
     */
    private var isShowFloatWindow = false
    /**
     * Passed as the session source to both call and join; this class never reassigns it.
     */
    private var mSource: Enums.SessionSource = Enums.SessionSource.SESSION_MULTI
    private var mScreenSharingStatusReceiver: ScreenSharingBroadcastReceiver? = null
    private var mUsbBroadcastReceiver: USBBroadcastReceiver? = null
    private var mNetworkBroadReceiver: NetworkBroadReceiver? = null
    /**
     * Written by the network listener with the latest connect flag.
     */
    private var isNetworkConnected = false
    @RequiresApi(Build.VERSION_CODES.S)
    private var customerPhoneStateListener31: CustomPhoneStateListener? = null
    /**
     * Both cameras are created and registered in enterChannel and unregistered in leaveChannel.
     */
    private var backCamera: ICameraEngine? = null
    private var frontCamera: ICameraEngine? = null
    /**
     * Last telephony state the listeners recorded, used to skip repeated RINGING events. It starts
     * at 0, which is the value of CALL_STATE_IDLE, and setCurrentState can overwrite it.
     */
    private var mCurrentState = 0

    val flashLightState: Boolean
        get() = isFlashLightOpen

    companion object {
        @JvmStatic
        val instance: CallingDataManager by lazy(mode = LazyThreadSafetyMode.PUBLICATION) {
            CallingDataManager()
        }

        private const val TAG = "CallingDataManager"
    }

    /**
     * Calling it again keeps the existing scope and model, so a later bundle is ignored.
     * FlashUtils is re-initialised and gets a new listener on every call.
     */
    fun init(bundle: Bundle?) {
        DebugUtils.logI("CallingDataManager init");
        if (null == mScope) {
            mScope = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineName("CallingData"))
        }
        FlashUtils.init(LeiaBoxUtils.getContext())
        FlashUtils.setFlashChangeStateListener(FlashLightStateListener())
        if (null == inCallDataModel) {
            inCallDataModel = InCallDataModel()
            inCallDataModel?.initBundleData(bundle)
        }
    }

    fun setVideoState(isVideoOpen: Boolean) {
        this.isVideoOpen = isVideoOpen
    }

    /**
     * Passes false to the model's media-engine config setup; the configuration itself lives in
     * InCallDataModel.
     */
    fun initMediaEngineWithSessionConfig() {
        inCallDataModel?.initMediaEngineConfig(false)
    }

    /**
     * callType 0 enters the media channel directly and announces enterInCallStatus. Type 1 places
     * an outgoing call and type 2 joins an existing channel; any other value does nothing.
     */
    fun requestData() {
        if (isShowFloatWindow) {
            return
        }
        DebugUtils.logI("requestData callType:" + MiriRenPS.callingState.callType, 1)
        when (MiriRenPS.callingState.callType) {
            0 -> {
                enterMediaChannel()
                LiveDataBus.get("enterInCallStatus").postValue(true)
            }

            1 -> startCall()

            2 -> {
                val id = MiriRenPS.callingState.channelId;
                // A null or empty channelId skips the join entirely.
                if (id?.isNotEmpty() == true) {
                    joinCall(id, MiriRenPS.callingState.channelKey!!);
                }
            }
        }
    }

    /**
     * Safe to call more than once: the broadcast receivers and the API 31+ telephony callback are
     * each created only when their field is null.
     */
    fun initListener() {
        registerBroadcastReceiver()
        DebugUtils.logI("CallingDataManager initListener")
        registerPhoneStateReceiver()
    }

    fun setCtrlLiveData(ctrlResult: CtrlResult<String>?) {
        currentCtrl = ctrlResult
    }

    fun getLastCtrl(): CtrlResult<String>? {
        return currentCtrl
    }

    fun openCamera() {
        DebugUtils.logI("openCamera ", 1)
        inCallDataModel?.openCamera(MiriRenPS.callingState.qualityLevel, true, false)
    }

    /**
     * Each receiver is created and registered only if its field is null. unregisterReceiver sets
     * the fields back to null, so a later call registers fresh instances.
     */
    private fun registerBroadcastReceiver() {
        if (mScreenSharingStatusReceiver == null) {
            mScreenSharingStatusReceiver = ScreenSharingBroadcastReceiver();
            mScreenSharingStatusReceiver?.registerScreenSharingReceiver(LeiaBoxUtils.getContext());
            mScreenSharingStatusReceiver?.setScreenSharingListener(object :
                ScreenSharingBroadcastReceiver.OnScreenSharingStatusListener {
                override fun onStarted() {
                    ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.label_start_screenshare))
                    inCallDataModel?.switchScreenSharing(
                        true,
                        MiriRenPS.conferenceConfig.selfUserId
                    )
                }

                override fun onStopped() {
                    ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.label_stop_screenshare))
                    inCallDataModel?.switchScreenSharing(
                        false,
                        MiriRenPS.conferenceConfig.selfUserId
                    )
                }

                // Cancel and error also call stopScreenSharing before switching sharing off for
                // the local user; a normal stop only switches it off.
                override fun onCancelled() {
                    ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.label_cancel_screenshare))
                    stopScreenSharing()
                    inCallDataModel?.switchScreenSharing(
                        false,
                        MiriRenPS.conferenceConfig.selfUserId
                    )

                }

                override fun onError(err: Int) {
                    ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.label_error_screenshare))
                    stopScreenSharing()
                    inCallDataModel?.switchScreenSharing(
                        false,
                        MiriRenPS.conferenceConfig.selfUserId
                    )
                }
            })
        }

        //网络状态监听
        if (mNetworkBroadReceiver == null) {
            mNetworkBroadReceiver = NetworkBroadReceiver()
            mNetworkBroadReceiver?.registerNetworkReceiver(LeiaBoxUtils.getContext())
            // Type 1 is labelled mobile and type 2 Wifi; any other type leaves the hint empty. The
            // hint only reaches the log, while connect is posted to networkConnectChanged for
            // every type.
            mNetworkBroadReceiver?.setConnectListener { connect, type ->
                isNetworkConnected = connect
                var hint = ""
                when (type) {
                    1 -> hint = if (connect) {
                        "移动网络已连接！"
                    } else {
                        "移动网络已断开！"
                    }

                    2 -> hint = if (connect) {
                        "Wifi网络已连接！"
                    } else {
                        "Wifi网络已断开！"
                    }
                }
                XLog.i(TAG, "NetworkStatusChanged, type:${type}, hint:${hint}");
                LiveDataBus.get("networkConnectChanged").postValue(connect)
            }
        }

        if (mUsbBroadcastReceiver == null) {
            mUsbBroadcastReceiver = USBBroadcastReceiver()
            mUsbBroadcastReceiver?.registerUsbReceiver(LeiaBoxUtils.getContext())
            // Only UVC devices are handled. On attach, the app checks USB permission and enables
            // the camera, then auto-opens it when the camera list exceeds two and auto preview
            // mode is on; for example back, front and one USB camera make three.
            mUsbBroadcastReceiver?.setUsbListener { device: UsbDevice, state: USBBroadcastReceiver.State ->
                if (state == USBBroadcastReceiver.State.ATTACHED) {
                    val isUVC: Boolean = DeviceUtil.isUVC(device)
                    if (isUVC) {
                        UsbModelManager.checkUsbPermission(device)
                        UsbModelManager.enableUsbCamera(device, LeiaBoxUtils.getContext())

                        val cameraList = CameraPlugin.getInstance().getCameraList()
                        DebugUtils.logI("ATTACHED:" + cameraList.size, 1)
                        if (cameraList.size > 2 && MiriRenPS.externalConfig
                                .usbCameraAutoPreviewMode
                        ) {
                            inCallDataModel?.let {
                                it.autoOpenF400Camera()
                            }
                        }
                    }
                } else {
                    // On detach the USB camera is disabled. With auto preview on, if the camera
                    // was open and enabled and two or fewer cameras remain, the flags are cleared
                    // and the first listed camera is restored at the current quality level.
                    val isUVC: Boolean = DeviceUtil.isUVC(device)
                    if (isUVC) {
                        UsbModelManager.disableUsbCamera(device)

                        if (MiriRenPS.externalConfig.usbCameraAutoPreviewMode) {
                            val cameraList = CameraPlugin.getInstance().getCameraList()
                            DebugUtils.logI("DETACHED:" + cameraList.size, 1)

                            if (MiriRenPS.callingState.isCameraOpen && cameraList.size <= 2 && MiriRenPS.callingState.isCameraEnable) {
                                MiriRenPS.callingState.isCameraEnable = false
                                MiriRenPS.callingState.isFrontCamera = false

                                inCallDataModel?.let {
                                    val qualityLevel: Int = MiriRenPS.callingState.qualityLevel
                                    it.restoreCamera(qualityLevel, cameraList[0])
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * On API 31+ a TelephonyCallback is registered on the main executor, at most once, guarded by
     * its field. Older versions use the PhoneStateListener field with LISTEN_CALL_STATE.
     */
    private fun registerPhoneStateReceiver() {
        val telephonyManager =
            LeiaBoxUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (customerPhoneStateListener31 != null) return
            customerPhoneStateListener31 = CustomPhoneStateListener()
            val listener = customerPhoneStateListener31 ?: return
            telephonyManager.registerTelephonyCallback(
                ContextCompat.getMainExecutor(LeiaBoxUtils.getContext()),
                listener
            )
        } else {
            DebugUtils.logI("CallingDataManager PhoneStateListener")
            telephonyManager.listen(customerPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        }
    }

    //获取通话状态
    @RequiresApi(api = Build.VERSION_CODES.S)
    internal inner class CustomPhoneStateListener : TelephonyCallback(),
        TelephonyCallback.CallStateListener {
        /**
         * IDLE turns the speakerphone on and resumes the channel. RINGING pauses it once and
         * records RINGING, so repeated RINGING events are skipped. OFFHOOK pauses only when
         * mCurrentState is not IDLE, then records IDLE. Because the field starts at 0, an OFFHOOK
         * with no RINGING before it returns without pausing.
         */
        override fun onCallStateChanged(state: Int) {
            when (state) {
                TelephonyManager.CALL_STATE_IDLE -> {
                    XLog.i(TAG, "CALL_STATE_IDLE!!!!!!!!!!");
                    setSpeakerphoneOn()
                    MediaEngineHolder.getInstance().getMediaEngine()?.resumeChannel()
                }

                TelephonyManager.CALL_STATE_RINGING -> {
                    XLog.i(TAG, "CALL_STATE_RINGING!!!!!!!!!!");
                    if (TelephonyManager.CALL_STATE_RINGING == mCurrentState) {
                        return
                    }
                    mCurrentState = TelephonyManager.CALL_STATE_RINGING
                    MediaEngineHolder.getInstance().getMediaEngine()?.pauseChannel()
                }

                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    XLog.i(TAG, "CALL_STATE_OFFHOOK!!!!!!!!!!");
                    if (mCurrentState == TelephonyManager.CALL_STATE_IDLE) {
                        return
                    }
                    mCurrentState = TelephonyManager.CALL_STATE_IDLE

                    MediaEngineHolder.getInstance().getMediaEngine()?.pauseChannel()
                }

                else -> mCurrentState = TelephonyManager.CALL_STATE_IDLE
            }
        }
    }

    /**
     * Listener for versions before API 31, with the same state handling as
     * CustomPhoneStateListener. It is built once as a field so that listen and the later
     * LISTEN_NONE call use the same instance.
     */
    private val customerPhoneStateListener: PhoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String) {
            super.onCallStateChanged(state, incomingNumber)
            when (state) {
                TelephonyManager.CALL_STATE_IDLE -> {
                    XLog.i(TAG, "CALL_STATE_IDLE!!!!!!!!!!");
                    setSpeakerphoneOn()
                    MediaEngineHolder.getInstance().getMediaEngine()?.resumeChannel()
                }

                TelephonyManager.CALL_STATE_RINGING -> {
                    XLog.i(TAG, "CALL_STATE_RINGING!!!!!!!!!!");
                    if (TelephonyManager.CALL_STATE_RINGING == mCurrentState) {
                        return
                    }
                    mCurrentState = TelephonyManager.CALL_STATE_RINGING
                    MediaEngineHolder.getInstance().getMediaEngine()?.pauseChannel()
                }

                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    XLog.i(TAG, "CALL_STATE_OFFHOOK!!!!!!!!!!");
                    if (mCurrentState == TelephonyManager.CALL_STATE_IDLE) {
                        return
                    }
                    mCurrentState = TelephonyManager.CALL_STATE_IDLE

                    MediaEngineHolder.getInstance().getMediaEngine()?.pauseChannel()
                }

                else -> mCurrentState = TelephonyManager.CALL_STATE_IDLE
            }
        }
    };

    /**
     * Acts only when the camera is not open. It switches the screen-sharing engine, passing the
     * negation of the current isScreenSharing flag, at the current quality level.
     */
    fun stopScreenSharing() {
        XLog.i(TAG, "stopScreenSharing");
        if (!MiriRenPS.callingState.isCameraOpen) {
            inCallDataModel?.switchScreenSharingEngine(
                MiriRenPS.callingState.qualityLevel,
                !MiriRenPS.callingState.isScreenSharing
            )
        }
    }

    /**
     * Each receiver is unregistered with the app context and its field set to null, so
     * registerBroadcastReceiver can recreate it.
     */
    private fun unregisterReceiver() {
        if (mScreenSharingStatusReceiver != null) {
            mScreenSharingStatusReceiver?.unregisterScreenSharingReceiver(LeiaBoxUtils.getContext())
            mScreenSharingStatusReceiver = null
        }

        if (mNetworkBroadReceiver != null) {
            mNetworkBroadReceiver?.unregisterNetworkReceiver(LeiaBoxUtils.getContext())
            mNetworkBroadReceiver = null
        }

        if (mUsbBroadcastReceiver != null) {
            mUsbBroadcastReceiver?.unregisterUsbReceiver(LeiaBoxUtils.getContext())
            mUsbBroadcastReceiver = null
        }
    }

    /**
     * Reads the CBR setting and the current quality level at call time, so changes made before
     * entering take effect.
     */
    fun enterMediaChannel() {
        DebugUtils.logI("enterMediaChannel 初始化摄像头引擎,进入音视频Channel ", 1)
        val enableCBR: Boolean = SettingShared.isEnableCBR(LeiaBoxUtils.getContext())
        val qualityLevel: Int = MiriRenPS.callingState.qualityLevel
        enterChannel(qualityLevel, enableCBR)
    }

    /**
     * Places a call with an empty string argument and the called user ids. The returned session id
     * is stored in conferenceConfig.mSessionId, where enterChannel looks it up and the
     * permission-refusal path hangs it up.
     */
    private fun startCall() {
        DebugUtils.logI("startCall 呼叫人Id:" + MiriRenPS.callingState.sCalledUserIds.toTypedArray().contentToString(), 1);
        val value = MiriRenPS.conferenceConfig
        val mSessionId = LeiaBoxEngine.getInstance().callManager()
            .call(mSource, "", MiriRenPS.callingState.sCalledUserIds.toTypedArray())

        value.mSessionId = mSessionId
        DebugUtils.logI("startCall end mSessionId:" + MiriRenPS.conferenceConfig.mSessionId, 1)
    }

    /**
     * Joins an existing room. As in startCall, the returned id replaces
     * conferenceConfig.mSessionId.
     */
    private fun joinCall(roomId: String, roomKey: Int) {
        DebugUtils.logI("joinCall roomId:$roomId,roomKey:$roomKey", 1)
        val value = MiriRenPS.conferenceConfig
        value.mSessionId =
            LeiaBoxEngine.getInstance().callManager().join(mSource, "", roomId, roomKey, false)
    }

    /**
     * Runs on Main inside mScope, so nothing happens if init was never called. Camera permission
     * is requested first, then both native cameras and the screen-capture engine are registered.
     * The channel is entered only if a session exists for mSessionId; without one, the cameras
     * stay registered but no channel is joined.
     */
    private fun enterChannel(qualityLevel: Int, enableCBR: Boolean) {
        XLog.i(TAG, "enterChannel");
        mScope?.launch(Dispatchers.Main) {
            try {
                val currentActivity = AppManager.getAppManager().currentActivity()
                if (currentActivity is BaseCallingActivity) {
                    val activity = currentActivity as BaseCallingActivity
                    if (activity.isCallingActivity()) {
                        // Only a calling activity asks for permission. A refusal surfaces as
                        // InlineRequestPermissionException, which skips camera registration and
                        // channel entry and goes to the catch below.
                        activity.requestPermissionsForResult(PermissionUtil.cameraPermission)
                    }
                }

                backCamera = NativeCameraEngine(LeiaBoxUtils.getContext(), false)
                CameraPlugin.getInstance().registerCamera(backCamera)
                frontCamera =
                    NativeCameraEngine(LeiaBoxUtils.getContext(), true)
                CameraPlugin.getInstance().registerCamera(frontCamera)

                CameraPlugin.getInstance()
                    .setScreenCapture(ScreenCaptureEngine(LeiaBoxUtils.getContext()))

                val session = LeiaBoxEngine.getInstance().callManager()
                    .getSessionById(MiriRenPS.conferenceConfig.mSessionId)
                if (null != session) {
                    MiriRenPS.conferenceConfig.roomId = session.roomId

                    val arPath = LeiaBoxUtils.getSettingManager().getARDataDir()


                    val arDataDirFile = File(arPath)
                    // The AR data directory, with any parent folders, is created before its path
                    // is handed to the media engine.
                    if (!arDataDirFile.exists()) {
                        arDataDirFile.mkdirs()
                    }

                    val userId = LeiaBoxEngine.getInstance().accountManager().getUserInfo().userID
                    // The listeners are set before enterChannel, so the join and quality callbacks
                    // from this channel reach this object.
                    MediaEngineHolder.getInstance().setChannelListener(this@CallingDataManager,this@CallingDataManager);
                    MediaEngineHolder.getInstance().enterChannel(
                        userId, session.roomId, qualityLevel, enableCBR, arPath
                    )
                    if (MediaEngineHolder.getInstance().getVideoSourceList().size > 0) {
                        for (videoSource in MediaEngineHolder.getInstance().getVideoSourceList()) {
                            // Each video source forwards non-null scanner results to the scan_data
                            // key.
                            videoSource.setScannerDeviceCallback { info ->
                                if (info != null) {
                                    LiveDataBus.get("scan_data").postValue(info)
                                }
                            }
                        }
                    }
                }
            } catch (e: InlineRequestPermissionException) {
                ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.label_camera_permission_refuse_hint))
                // The hang-up runs only when a session id was recorded by startCall or joinCall.
                if (MiriRenPS.conferenceConfig.mSessionId.isNotEmpty()) {
                    DebugUtils.logI("endCall mSessionId:" + MiriRenPS.conferenceConfig.mSessionId)
                    LeiaBoxEngine.getInstance().callManager()
                        .hangup(MiriRenPS.conferenceConfig.mSessionId);
                }
            }
        }
    }

    //清理占用的sdk资源
    private fun leaveChannel() {
        // Releases the screen capture, leaves the view channel, turns the flash off and releases
        // it, closes the camera, unregisters both native cameras, and finally clears the channel
        // listeners so no further callbacks arrive here.
        DebugUtils.logI("leaveChannel", 1);
        if (CameraPlugin.getInstance().getScreenCapture() != null) {
            if (CameraPlugin.getInstance().getScreenCapture() != null) {
                val screenCapture = CameraPlugin.getInstance().getScreenCapture()
                screenCapture?.release();
            }
        }
        MediaViewHolder.getInstance().leaveChannel()
        closeFlashLight()
        FlashUtils.releaseFlashLight()
        MediaEngineHolder.getInstance().closeCamera()
        CameraPlugin.getInstance().unRegisterCamera(backCamera)
        CameraPlugin.getInstance().unRegisterCamera(frontCamera)
        MediaEngineHolder.getInstance().setChannelListener(null,null);
    }

    //页面退出时 释放所有资源
    fun destroy() {
        // With the floating window showing, only views are removed and the call, scope, receivers
        // and model all stay alive.
        if (isShowFloatWindow) {
            MediaViewHolder.getInstance().removeAllView()
            return
        }

        DebugUtils.logI("CallingDataManager destroy", 1)
        // Order of teardown: hide the float and stop its service, clear the model, cancel the
        // scope, leave the channel, then release the engine, unregister the listeners and reset
        // the flags.
        CysavanFloat.dismiss("FloatVideoWindowService")
        val intent = Intent(LeiaBoxUtils.getContext(), FloatVideoWindowService::class.java)
        LeiaBoxUtils.getContext().stopService(intent)
        if (null != inCallDataModel) {
            inCallDataModel?.onClear()
            inCallDataModel = null
        }
        if (null != mScope) {
            mScope?.cancel()
            mScope = null
        }
        leaveChannel()

        releaseMediaEngine()
        unregisterPhoneStateReceiver()
        unregisterReceiver()

        isVideoOpen = false
        isFlashLightOpen = false
    }

    /**
     * On API 31+ it returns early if the callback was never registered, and clears the field
     * afterwards. Older versions stop the shared listener with LISTEN_NONE.
     */
    private fun unregisterPhoneStateReceiver() {
        val telephonyManager =
            LeiaBoxUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val listener = customerPhoneStateListener31 ?: return
            telephonyManager.unregisterTelephonyCallback(listener)
            customerPhoneStateListener31 = null
        } else {
            telephonyManager.listen(customerPhoneStateListener, PhoneStateListener.LISTEN_NONE)
        }
    }

    fun setShowFloatWindow(showFloatWindow: Boolean) {
        isShowFloatWindow = showFloatWindow
    }

    fun isShowingFloatWindow(): Boolean {
        return isShowFloatWindow
    }

    /**
     * Lets callers seed the state the telephony listeners use to skip duplicate events.
     */
    fun setCurrentState(state: Int) {
        mCurrentState = state
    }

    /**
     * Called when the phone returns to IDLE, so call audio goes back to the speaker after a phone
     * call.
     */
    private fun setSpeakerphoneOn() {
        val audioManager =
            LeiaBoxUtils.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        audioManager?.isSpeakerphoneOn = true
    }

    /**
     * Runs on the global scope rather than mScope, so the engine is still destroyed after destroy
     * has cancelled mScope.
     */
    private fun releaseMediaEngine() {
        XLog.i(TAG, "releaseMediaEngine");
        miriRenPSGlobalScope.launch(miriRenPSGlobalExceptionHandler) {
            destroyMediaEngine()
        }
    }

    private fun destroyMediaEngine() {
        MediaEngineHolder.getInstance().destroy()
    }

    /**
     * Advances PSState according to which waiting state the join completes. A caller also copies
     * roomId and roomKey, the key as a string, from the current session. Every join then posts
     * onJoinChannelSuccess, publishes cooperation info and starts the USB camera check.
     */
    override fun onJoinChannelSuccess() {
        DebugUtils.logI("ChannelStatusListener onJoinChannelSuccess");
        when (MiriRenPS.state) {
            PSState.CallerConferenceWaitingJoinChannel -> {
                val callSession = LeiaBoxUtils.getCallManager().getCurCallSession()
                val conferenceConfig = MiriRenPS.conferenceConfig
                conferenceConfig.roomId = callSession.roomId
                conferenceConfig.roomKey = callSession.roomKey.toString()
                MiriRenPS.instance.setState(PSState.CallerConferenceJoinChannelSucceeded)
            }

            PSState.CalleeConferenceWaitingJoinChannel -> MiriRenPS.instance.setState(PSState.CalleeConferenceJoinChannelSucceeded)

            PSState.JoinMeetingWaitingJoinChannel -> MiriRenPS.instance.setState(PSState.JoinMeetingLaunchLeiaTalkSucceeded)
            else -> {}
        }

        LiveDataBus.get("onJoinChannelSuccess").postValue(true)
        enterCooperationMode()
        initUsbCamera()
    }

    override fun onNetworkQuality(quality: NetworkQuality) {
        if (quality.userId=="0"){
            // Reports the larger of the uplink and downlink values, for example up 3 and down 5
            // gives 5, and equal values give that value. Entries whose userId is not "0" are not
            // posted.
            val mNetQuality = if (quality.upLinkQuality != quality.downLinkQuality) {
                if (quality.upLinkQuality > quality.downLinkQuality) {
                    quality.upLinkQuality
                } else {
                    quality.downLinkQuality
                }
            } else {
                quality.upLinkQuality
            }
            LiveDataBus.get("onNetworkQuality").postValue(mNetQuality)
        }
    }

    /**
     * Forwards the stats as received, including null.
     */
    override fun onRtcStats(networkLost: NetworkLost?) {
        LiveDataBus.get("onRtcStats").postValue(networkLost)
    }



    /**
     * Marks the cooperation info valid even when there is no session or no info to post.
     */
    private fun enterCooperationMode() {
        DebugUtils.logI("enterCooperationMode", 1)
        MiriRenPS.callingState.isCooperationInfoValid = true
        val callSession = LeiaBoxEngine.getInstance().callManager().getCurCallSession()
        if (callSession != null) {
            if (callSession.channelCooperationInfo != null) {
                LiveDataBus.get("channel_cooperation_mode_change")
                    .postValue(callSession.channelCooperationInfo)
            }
        }
    }

    /**
     * Runs the USB camera check on IO within mScope; if the scope is null, nothing runs.
     */
    private fun initUsbCamera() {
        DebugUtils.logI("initUsbCamera", 1)

        mScope?.launch {
            withContext(Dispatchers.IO) {
                checkUsbCamera(this@CallingDataManager)
            }
        }
    }

    override fun onAudioVolumeIndication(speakers: MutableList<MediaAudioVolumeInfo>?, totalVolume: Int) {
        // A null speakers list is dropped; only the list is posted, not totalVolume.
        if (speakers!=null){
            LiveDataBus.get("onAudioVolumeIndication").postValue(speakers)
        }
    }

    fun openFlashLight() {
        // Unlike closeFlashLight, it has no early return, so calling it while already on repeats
        // the open. The log shows the value before the change.
        DebugUtils.logI("openFlashLight:" + isFlashLightOpen, 1)
        isFlashLightOpen = true
        if (isVideoOpen) {
            mScope?.launch {
                openFlashLightOnIo()
            }
        } else {
            FlashUtils.open()
        }
    }

    fun closeFlashLight() {
        DebugUtils.logI("closeFlashLight:" + isFlashLightOpen, 1)

        // Returns early when the flash is already recorded as off, so repeated closes do nothing.
        if (!isFlashLightOpen) {
            return
        }

        isFlashLightOpen = false
        if (isVideoOpen) {
            mScope?.launch {
                closeFlashLightOnIo()
            }
        } else {
            FlashUtils.close()
        }
    }
}
