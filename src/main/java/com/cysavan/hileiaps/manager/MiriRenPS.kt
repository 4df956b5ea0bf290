/*
 * Acts as the public entry point of the SDK as a process-wide singleton, turning host-app calls
 * into changes of the shared state held in MiriRenPSManager and into calls on the signalling
 * engine, media engine and REST services. The class keeps no fields of its own: the companion
 * properties and every setter read or write MiriRenPSManager globals, so any instance sees the
 * same configuration and PSState. The expected order is init in the main process, an optional bind
 * and configuration, then start, which registers callbacks and begins binding. After that,
 * callCreate or joinConference drive the call, and stop and unit tear everything down. Most call
 * operations first check PSState and report failures through callbacks and CallEventCore rather
 * than by throwing.
 */
package com.cysavan.hileiaps.manager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.Enums.ProtocolType
import com.miriren.common.manager.CallSession
import com.cysavan.hiarlog.HiARLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.extensions.miriRenPSGlobalExceptionHandler
import com.cysavan.hileiaps.extensions.miriRenPSGlobalScope
import com.cysavan.hileiaps.manager.base.BaseSDK
import com.cysavan.hileiaps.manager.core.CallingState
import com.cysavan.hileiaps.manager.core.ConferenceConfig
import com.cysavan.hileiaps.manager.core.ExternalConfig
import com.cysavan.hileiaps.manager.core.FloatWidgetConfig
import com.cysavan.hileiaps.manager.core.RecordConfig
import com.cysavan.hileiaps.manager.core.SDKConfig
import com.cysavan.hileiaps.manager.core.SDKUtils
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.data.PSConferenceModel
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.manager.event.SentryEventCore
import com.cysavan.hileiaps.manager.interfaces.IApiInterface
import com.cysavan.hileiaps.manager.interfaces.ICustomizeInterface
import com.cysavan.hileiaps.manager.interfaces.IFloatPermission
import com.cysavan.hileiaps.manager.interfaces.IRecordInterface
import com.cysavan.hileiaps.navigation.NavigatorEngine
import com.cysavan.hileiaps.net.api.apiKeepService
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiPagerResponse
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ConfigurationResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.ui.base.BasePSActivity
import com.cysavan.hileiaps.ui.base.IPSActivity
import com.cysavan.hileiaps.utils.ActivityExt
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.mediaengine.FrameDataCallback
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.api.ICameraEngine
import com.cysavan.mediaengine.engines.CameraPlugin
import com.cysavan.mediaengine.engines.IMiriRenPSVideoSource
import com.cysavan.mediaengine.engines.IVideoSource
import com.cysavan.mediaengine.entity.ExtImageError
import com.cysavan.mediaengine.entity.ExtImageInfo
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.urlmanager.RetrofitUrlManager
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.NetworkUtils
import com.cysavan.publiclib.video.media.BaseMedia
import io.reactivex.Observable
import java.io.File
import java.io.Serializable
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Instances are only made through the private constructor inside the companion's lazy instance,
 * and readResolve keeps Java deserialization from producing a second copy.
 */
open class MiriRenPS private constructor() : BaseSDK(), IApiInterface, ICustomizeInterface, IRecordInterface, Serializable {

    companion object {

        @JvmStatic
        val instance: MiriRenPS by lazy(LazyThreadSafetyMode.PUBLICATION) { MiriRenPS() }

        /**
         * Forwards to MiriRenPSManager.CANCEL_CODE; callCreateInit resets it to
         * ConferenceUserStateCreate.
         */
        var cancelCode: ConferenceUserState
            set(value) {
                MiriRenPSManager.CANCEL_CODE = value
            }
            get() = MiriRenPSManager.CANCEL_CODE

        /**
         * Forwards to MiriRenPSManager.PAUSE_MARK; callCreateInit clears it to false.
         */
        var pauseMark: Boolean
            set(value) {
                MiriRenPSManager.PAUSE_MARK = value
            }
            get() = MiriRenPSManager.PAUSE_MARK

        /**
         * Read-only view of the global state machine; writes go straight to MiriRenPSManager.STATE
         * inside this class.
         */
        val state: PSState
            get() = MiriRenPSManager.STATE

        /**
         * The number of the bound user; isInCalling treats an empty value as "not in a call", and
         * callCreate and joinConference refuse to proceed while it is empty.
         */
        val currentNo: String
            get() = sdkConfig.currentInfo.no

        val currentName: String
            get() = sdkConfig.currentInfo.name

        /**
         * isInCalling treats -1 as "no conference".
         */
        val conferenceId: Int
            get() = conferenceConfig.currentConference.id

        /**
         * The explicit JVM getter name gives Java callers getSDKConfig instead of the default
         * getSdkConfig.
         */
        @get:JvmName("getSDKConfig")
        val sdkConfig: SDKConfig
            get() = MiriRenPSManager.SDK_CONFIG

        val conferenceConfig: ConferenceConfig
            get() = MiriRenPSManager.CONFERENCE_CONFIG

        val externalConfig: ExternalConfig
            get() = MiriRenPSManager.EXTERNAL_CONFIG

        val recordConfig: RecordConfig
            get() = MiriRenPSManager.RECORD_CONFIG

        val callingState: CallingState
            get() = MiriRenPSManager.CALLING_STATE

    }

    ///必须实现该方法以确保单例模式!
    private fun readResolve(): Any {
        // Java serialization calls this after reading an object, so a deserialized copy is
        // replaced by the shared singleton.
        return instance
    }

    override fun init(
        application: Application,
        serverIp: String,
        serverPort: String,
        mirirenPort: String,
        protocal: String,
        appKey: String,
        secret: String
    ) {
        // SDKUtils.getProcessName may return null, and that case is handled the same as a
        // secondary process.
        val processName = SDKUtils.getProcessName(application.applicationContext)

        ///此处添加程序判断，防止开辟多进程重复问题
        if (processName == null || processName != application.packageName) {
            // Only the process whose name equals the package name installs the SDK, so services
            // running in extra processes do not start a second engine.
            return
        }

        ///添加会议功能标记
        addConferenceFeature(255)

        ///添加包名
        sdkConfig.packageName = application.packageName

        // The feature flag and the package name are stored before install runs, so they are
        // already in place while the engine starts up.
        MiriRenPSReal.install(
            application,
            serverIp,
            serverPort,
            mirirenPort,
            protocal,
            appKey,
            secret
        )

    }

    override fun searchContact(
        no: String,
        keyword: String,
        start: String,
        count: String
    ): Observable<ApiResponse<ApiPagerResponse<ArrayList<ContactResponse>>>> {
        // The first argument is passed by position and the others by name; the returned Observable
        // is cold until the caller subscribes.
        return apiService.searchContact(
            no,
            keyword = keyword,
            start = start,
            count = count
        )
    }

    override fun bindByPassword(
        user: String,
        password: String,
        success: (ContactResponse) -> Unit,
        failure: (Exception) -> Unit
    ) {
        // Blank user or password fails at once through the callback without any request; otherwise
        // bindPassword reports the result through the same callbacks.
        if (ExtUtils.isNullString(user) || ExtUtils.isNullString(password)) {
            failure(Exception("user or password is null"))
        } else {
            bindPassword(user, password, success, failure)
        }
    }

    override fun bindByToken(
        token: String,
        success: (ContactResponse) -> Unit,
        failure: (Exception) -> Unit
    ) {
        // A blank token is rejected locally before bindToken is called.
        if (ExtUtils.isNullString(token)) {
            failure(Exception("token is null"))
        } else {
            bindToken(token, success, failure)
        }
    }

    override fun bindByName(
        userID: String,
        userName: String,
        success: (ContactResponse) -> Unit,
        failure: (Exception) -> Unit
    ) {
        // Unlike the other bind methods, no blank check is done here; the ID and name go straight
        // to bindUserId.
        bindUserId(userID, userName, success, failure)
    }

    override fun setLocalVolume(volume: Int) {
        sdkConfig.volume = volume
    }

    override fun showImageSaveButton(show: Boolean) {
        externalConfig.showImageButton = show
    }

    override fun openScheduleConfig(open: Boolean) {
        externalConfig.scheduleConfig = open
    }

    override fun setLongitudeAndLatitude(longitude: String, latitude: String) {
        externalConfig.longitude = longitude
        externalConfig.latitude = latitude
    }

    override fun needRecord(open: Boolean) {
        externalConfig.needRecord = open
    }

    /**
     * The tip time is clamped before it is stored. Any negative value becomes -1, anything from 0
     * to 5 becomes 5, 50 or more becomes 50, and values in between are kept; for example 3 gives
     * 5, 20 gives 20 and 80 gives 50.
     */
    override fun setCalleeTip(content: String, time: Int) {
        externalConfig.sniffToast = content
        if (time < 0) {
            externalConfig.sniffCount = -1
        } else if (time <= 5) {
            externalConfig.sniffCount = 5
        } else if (time >= 50) {
            externalConfig.sniffCount = 50
        } else {
            externalConfig.sniffCount = time
        }
    }

    override fun start(
        activity: Activity,
        caller: Caller,
        success: () -> Unit,
        failure: (Exception) -> Unit
    ) {
        // The version is logged through DebugUtils, and when debug mode is off it is also written
        // through android.util.Log, so it appears in the log whichever mode is set.
        DebugUtils.logI("MiriRenPSSDK start version:${getVersion()}")

        if (!MiriRenPSManager.SDK_CONFIG.debugModel) {
            Log.i(
                "MiriRenPSSDK",
                "start version:${getVersion()}"
            )
        }

        ///判断SDK是否初始化
        if (!MiriRenPSReal.isInit()) {
            // Starting before init fails through the callback with a localized message, which is
            // also recorded as a Sentry breadcrumb.
            val noInitErrorMessage = activity.getString(R.string.need_init_before_start)
            SentryEventCore.addBreadcrumbError(noInitErrorMessage)
            failure(Exception(activity.getString(R.string.need_init_before_start)))
            return
        }

        DebugUtils.logI("SDK start before")

        ///SDK 是否启动
        if (!isRunning) {

            // isRunning comes from BaseSDK; a second start while it is true goes to the else
            // branch and fails instead of running setup again.
            DebugUtils.logI("SDK start", 2)

            ///初始化SDK中的参数
            initSDKParams()

            ///添加消息回调
            LeiaBoxEngine.getInstance().addMessageCallback(this)

            ///初始化保活播放器
            initKeepLive(activity)

            ///判断是否有神密的电池优化
            if (!ExtUtils.isHiARGlasses() &&
                !ExtUtils.isRealWear() &&
                !ExtUtils.isArgooz() &&
                MiriRenPSManager.SDK_CONFIG.sdkRequestFloat
            ) {
                // The battery-optimization whitelist is requested only when the app asked for
                // float handling and the device is none of the three models checked by ExtUtils.
                ActivityExt.addDozeWhite(activity)
            }

            ///判断是否有悬浮窗权限
            if (MiriRenPSManager.SDK_CONFIG.sdkRequestFloat && MiriRenPSManager.SDK_CONFIG.floatPermission != null) {
                // The permission check runs only when float handling is requested and a checker
                // was supplied through setFloatPermission.
                MiriRenPSManager.SDK_CONFIG.floatPermission?.checkPermission(
                    activity
                )
            }

            ///请求服务器配置
            getConfigurationCall()

            ///开始绑定操作
            bindStart(caller, success, failure)
        } else {

            // A repeated start while the SDK is running is reported as an error and leaves the
            // running session untouched.
            val rebootErrorMessage = activity.getString(R.string.sdk_is_running)
            SentryEventCore.addBreadcrumbError(rebootErrorMessage)
            failure(Exception(activity.getString(R.string.sdk_is_running)))
        }
    }

    /**
     * Only MainRunning moves to MainPaused; in any other state, including an ongoing call, the
     * call does nothing.
     */
    override fun pause() {
        if (MiriRenPSManager.STATE == PSState.MainRunning) {
            MiriRenPSManager.STATE = PSState.MainPaused
        }
    }

    /**
     * The mirror of pause: only MainPaused returns to MainRunning.
     */
    override fun resume() {
        if (MiriRenPSManager.STATE == PSState.MainPaused) {
            MiriRenPSManager.STATE = PSState.MainRunning
        }
    }

    override fun setNavigatorEngine(navigatorEngine: NavigatorEngine) {
        MiriRenPSManager.SDK_CONFIG.navigatorEngine = navigatorEngine
    }

    fun setFloatPermission(floatPermission: IFloatPermission) {
        MiriRenPSManager.SDK_CONFIG.floatPermission = floatPermission
    }

    /**
     * This method only arms auto-answer mode. The flag is raised when auto-answer is enabled in
     * the SDK, the conference asks for it ("1"), the foreground screen is an SDK activity that is
     * neither the incoming-call nor the calling screen, and the mode is not already on.
     */
    override fun showComingCall() {
        ///判断当前状态是否为自动接听呼叫
        val currentActivity = AppManager.getAppManager().currentActivity()
        if (MiriRenPSManager.SDK_CONFIG.autoAnswerEnabled &&
            MiriRenPSManager.CONFERENCE_CONFIG.currentConference.autoAnswer == "1" && currentActivity is BasePSActivity &&
            !(currentActivity as BasePSActivity).isComingCallActivity() && !(currentActivity as BasePSActivity).isCallingActivity() &&
            !MiriRenPSManager.EXTERNAL_CONFIG.autoAnswerMode
        ) {
            ///确保先走auto answer 回调流程！
            MiriRenPSManager.EXTERNAL_CONFIG.autoAnswerMode = true
        }
    }

    override fun setAutoAnswerEnable(bEnable: Boolean) {
        MiriRenPSManager.SDK_CONFIG.autoAnswerEnabled = bEnable
    }

    override fun setTimeout(time: Int) {
        MiriRenPSManager.SDK_CONFIG.timeoutCount = time
    }

    override fun setSniffTime(time: Int) {
        MiriRenPSManager.SDK_CONFIG.sniffConferenceTime = time
    }

    override fun setAesMode(mode: Boolean) {
        MiriRenPSManager.SDK_CONFIG.aesMode = mode
    }

    override fun setUSBAutoPreviewMode(mode: Boolean) {
        MiriRenPSManager.EXTERNAL_CONFIG.usbCameraAutoPreviewMode = mode
    }

    override fun setAutoAnswerWaitingMode(mode: Boolean) {
        MiriRenPSManager.EXTERNAL_CONFIG.autoAnswerWaitingMode = mode
    }

    override fun setAutoPreviewMode(mode: Boolean) {
        MiriRenPSManager.EXTERNAL_CONFIG.autoPreviewMode = mode
    }

    override fun setServerAddress(
        serverIp: String,
        serverPort: String,
        isHttps: Boolean,
        leiaPort: String
    ) {

        // A blank host or port leaves both the HTTP and signalling addresses unchanged.
        if (ExtUtils.isNullString(serverIp) || ExtUtils.isNullString(serverPort)) return

        var serverHead = "http"
        if (isHttps) {
            serverHead = "https"
        }

        val address = serverHead + "://" + serverIp + ":" + serverPort
        DebugUtils.logI("address:$address")
        if (!NetworkUtils.checkUrl(address)) return

        DebugUtils.logI("set retrofit address:$address")
        // The REST domain is updated even when the signalling engine is not initialized yet; only
        // the engine and log-server updates below depend on that check.
        RetrofitUrlManager.getInstance().setGlobalDomain(address)

        if (!LeiaBoxEngine.getInstance().isInitialized()) {
            return
        }

        // The engine protocol number is 1 for HTTPS and 0 for HTTP, passed through
        // ProtocolType.forNumber together with leiaPort rather than serverPort.
        val leiaPS = if (isHttps) {
            1
        } else {
            0
        }

        DebugUtils.logI("set leiaBox address:$address")
        LeiaBoxEngine.getInstance().settingManager()
            .setServerConfigInfo(ProtocolType.forNumber(leiaPS), serverIp, leiaPort)

        ///更新HiARLog中的IP和端口号
        HiARLog.instance.updateIpConfig("$serverHead://$serverIp", leiaPort)
    }

    override fun stop() {

        // stop is a no-op unless the SDK is running and not already stopping, so repeated calls
        // while a stop is in progress are ignored.
        DebugUtils.logI("MiriRenPSSDK stop:${isStopping},isRunning:${isRunning}", 1)

        ///SDK判断是否为运行状态
        if (!isRunning) {
            return
        }

        ///判断是否已经停止结束
        if (isStopping) {
            return
        }

        // The flag is set before any teardown so that calls made again during teardown return
        // early.
        isStopping = true

        DebugUtils.logI("stop", 1)

        ///尝试退出Activity
        val navigatorEngine = sdkConfig.navigatorEngine
        // The navigator may be missing; in that case the stack lookup is null and the
        // calling-screen branch is skipped.
        val isCallingIsExists: Any? = navigatorEngine?.isCallingActivityExistsInStack()

        ///需要判断当前是否在呼叫中，通过来电进入通话状态，无法结束。只有App还存在，就必须结束界面
        val needFinishCallingActivity =
            isInCalling() && isCallingIsExists != null && isCallingIsExists is BasePSActivity &&
                    (isCallingIsExists as BasePSActivity).isCallingActivity()

        // There are three outcomes. During a live call with the calling screen on the stack, that
        // screen is finished. If the state is at or below MainStopped in PSState's ordering, the
        // SDK parameters are simply reset. Otherwise exceptionLogout runs.
        if (needFinishCallingActivity) {
            (isCallingIsExists as IPSActivity).finishCallActivity()
        } else if (state <= PSState.MainStopped) {
            initSDKParams()
        } else {
            exceptionLogout()
        }
    }

    override fun unit() {
        val context: Context = LeiaBoxUtils.getContext()

        ///此处添加程序判断，防止开辟多进程重复问题
        val processName = SDKUtils.getProcessName(context)
        // The same main-process guard as init, so teardown only runs where install happened.
        if (!(processName != null && processName == LeiaBoxUtils.getContext().packageName)) {
            return
        }

        ///断开信令连接
        SDKUtils.unitSDK()

        ///断开媒体服务
        MiriRenPSReal.uninit()
    }

    override fun showContactList(activity: Activity) {
        val navigatorEngine = MiriRenPSManager.SDK_CONFIG.navigatorEngine
        // Does nothing when no NavigatorEngine has been set.
        navigatorEngine?.navigateToContact(activity)
    }

    override fun addVideoSource(videoSource: IVideoSource) {
        ///注册视频
        MediaEngineHolder.getInstance().addVideoSource(videoSource)
    }

    override fun removeVideoSource(videoSource: IVideoSource) {
        ///注册视频
        MediaEngineHolder.getInstance().removeVideoSource(videoSource)
    }

    override fun registerCameraEngine(videoSource: IVideoSource) {
        ///注册视频
        CameraPlugin.getInstance().registerCamera(videoSource as ICameraEngine)
    }

    override fun unRegisterCameraEngine(videoSource: IVideoSource) {
        ///注册视频
        CameraPlugin.getInstance().unRegisterCamera(videoSource as ICameraEngine)
    }

    override fun addMiriRenPSVideoSource(videoSource: IMiriRenPSVideoSource) {
        ///注册视频
        CameraPlugin.getInstance().registerCamera(videoSource as ICameraEngine)
    }

    override fun removeMiriRenPSVideoSource(videoSource: IMiriRenPSVideoSource) {
        ///注册视频
        CameraPlugin.getInstance().unRegisterCamera(videoSource as ICameraEngine)
    }

    override fun setToken(tokenValue: String) {
        MiriRenPSManager.SDK_CONFIG.token = tokenValue
    }

    override fun getCurrentUser(): Caller {
        // Built from the companion's currentNo and currentName, so both are empty strings until a
        // bind has filled in currentInfo.
        return Caller(
            currentNo,
            currentName
        )
    }

    override fun getConferenceDetail(
        conferenceId: String,
        isSelf: Boolean,
        success: (PSConferenceModel?) -> Unit
    ) {
        conferenceDetail(conferenceId, isSelf, success)
    }

    override fun getConfigurationList(): Observable<ApiResponse<ArrayList<ConfigurationResponse>>> {
        return apiKeepService.getConfiguration()
    }

    override fun getVersion(): String {
        return "2.1.19_240325"
    }

    override fun getSDKFileDir(): String? {
        val context = LeiaBoxUtils.getContext()
        val sdkFolder = context.getExternalFilesDir(null)?.absolutePath
        // getExternalFilesDir can return null when external storage is not available, and then the
        // method returns null instead of a path.
        return if (!ExtUtils.isNullString(sdkFolder)) {
            "$sdkFolder${File.separator}ChannelPhoto"
        } else {
            null
        }
    }

    override fun setDebugMode(isDebug: Boolean) {
        Log.i("MiriRenPS", "setDebugMode:$isDebug")
        MiriRenPSManager.SDK_CONFIG.debugModel = isDebug
    }

    override fun setAecMode(isOpen: Boolean) {
        MiriRenPSManager.SDK_CONFIG.aecOnOff = isOpen
    }

    override fun openVibrateMode(bOpen: Boolean) {
        MiriRenPSManager.SDK_CONFIG.vibrateOnOff = bOpen
    }

    override fun openHighLowStream(bOpen: Boolean) {
        MiriRenPSManager.SDK_CONFIG.remoteHighLowStream = bOpen
    }

    override fun openAutoTest(bOpen: Boolean) {
        MiriRenPSManager.SDK_CONFIG.autoTest = bOpen
    }

    override fun openLogUpload(bOpen: Boolean) {
        MiriRenPSManager.SDK_CONFIG.uploadLog = bOpen
    }

    override fun setScreenShare(onOff: Boolean) {
        MiriRenPSManager.SDK_CONFIG.needScreenShare = onOff
    }

    override fun openFlashLightMode(bOpen: Boolean) {
        LeiaBoxUtils.getContext()?.let { SettingShared.setEnableFlashLight(it, bOpen) }
    }

    override fun setCallResolution(resolution: Int) {
        LeiaBoxUtils.getContext()?.let { SettingShared.setCallResolution(it, resolution) }
    }

    override fun setErrorEventMode(onOff: Boolean) {
        MiriRenPSManager.SDK_CONFIG.sendErrorEvent = onOff
    }

    override fun endCall(error: (String) -> Unit) {
        ///打印状态
        DebugUtils.logI("endCall", 1)
        // Hang-up is allowed only in the three talking states; in any other state the error
        // callback gets a localized message and nothing is sent.
        if (!(MiriRenPSManager.STATE == PSState.JoinMeetingTalking ||
                    MiriRenPSManager.STATE == PSState.CalleeConferenceTalking ||
                    MiriRenPSManager.STATE == PSState.CallerConferenceTalking)
        ) {
            error(LeiaBoxUtils.getContext().getString(R.string.not_in_calling))
            return
        }
        // The hang-up is addressed by the session ID kept in the conference config; if that ID is
        // empty the call cannot be targeted and the error callback is used instead.
        if (conferenceConfig.mSessionId.isNotEmpty()) {
            ///会话ID存在时才能挂断
            LeiaBoxUtils.getCallManager().hangup(conferenceConfig.mSessionId)
        } else {
            error(LeiaBoxUtils.getContext().getString(R.string.conference_message_lost))
        }
    }

    /**
     * Passing null always clears the frame listener, whatever the state. A non-null listener is
     * attached only during a call while the calling screen is in front; in any other foreground
     * screen nothing happens.
     */
    override fun setCameraFrameListener(listener: FrameDataCallback?) {
        ///需要判断当前是否在呼叫中，只有在通话中才能添加镜头传入
        if (listener == null) {
            MediaEngineHolder.getInstance().frameCameraData(null)
        } else if (isInCalling()) {
            val currentActivity = AppManager.getAppManager().currentActivity()
            if (currentActivity is BasePSActivity) {
                if ((currentActivity as BasePSActivity).isCallingActivity()) {
                    // The camera state is checked through error(...) before the listener is handed
                    // to the media engine.
                    if (MediaEngineHolder.getInstance()
                            .getCameraEngine() == null || !MediaEngineHolder.getInstance()
                            .getCameraEngine().inUse()
                    ) {
                        error("当前摄像头未开启！")
                    }
                    MediaEngineHolder.getInstance().frameCameraData(listener)
                }
            }
        } else {
            error("当前不在通话中！")
        }
    }

    override fun addExtImage(info: ExtImageInfo, error: (Int) -> Unit) {
        ///判断当前写入的位置是否正确！
        val renderSize = MediaEngineHolder.getInstance().getRenderSize()
        // Both ranges are inclusive. With a render size of [1280, 720], x = 1280 passes the
        // position check while w = 0 fails the size check, because width and height must be at
        // least 1.
        if (info.x !in 0..renderSize[0] || info.y !in 0..renderSize[1]) {

            ///由于数据错误，不得不终止
            error(ExtImageError.ExtImagePositionError.getErrorCode())
        } else if (info.w !in 1..renderSize[0] || info.h !in 1..renderSize[1]) {

            ///由于宽高错误，不得不终止
            error(ExtImageError.ExtImageSizeError.getErrorCode())
        } else if (!ExtUtils.isNullString(info.imgPath) || info.imgDrawable != -1) {

            MediaEngineHolder.getInstance().addExtImage(info)
        } else {

            ///路径或资源编号错误，无法正常进行！
            error(ExtImageError.ExtImageResourceError.getErrorCode())
        }
    }

    override fun clearExtImage() {
        MediaEngineHolder.getInstance().clearExtImage()
    }

    override fun setSentryDsn(dsn: String) {
        MiriRenPSManager.SDK_CONFIG.sentryDSN = dsn
    }

    /**
     * 通过接口传递过来的功能
     */
    fun hasFlag(flags: Int): Boolean {
        // Passes only when every bit in flags is set. An empty mask (0) counts as "all features
        // enabled". For example, with mFlags 6 a query for 2 is true and a query for 10 is false,
        // while with mFlags 0 any query is true.
        return (MiriRenPSManager.SDK_CONFIG.mFlags and flags) == flags
                || MiriRenPSManager.SDK_CONFIG.mFlags == 0
    }

    override fun callCreate(
        callee: List<Caller>,
        userData1: String,
        userData2: String,
        userData3: String,
        scheduleCode: String?,
        autoAnswer: Boolean,
        callResolution: Int,
        success: () -> Unit,
        failure: (Exception) -> Unit
    ) {
        // The order of the checks decides the reported reason: network first, then state, then the
        // callee list, then the bound user.
        DebugUtils.logI("callCreate start:${callee.joinToString{call -> "${call.name}" }}")

        ///判断网络是否断开，或者不可用
        val connected =
            NetworkUtils.isConnected(LeiaBoxUtils.getContext().applicationContext)
        // The user sees a toast, the failure callback gets the same message, and CallEventCore
        // gets a "callCreate:"-prefixed copy.
        if (!connected) {
            ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.network_is_not_available))
            failure(Exception(LeiaBoxUtils.getContext().getString(R.string.network_is_not_available)))
            val errorMessage =
                "callCreate:${LeiaBoxUtils.getContext().getString(R.string.network_is_not_available)}"
            CallEventCore.sendFailMessage(errorMessage)
            return
        }

        // While the state lies in PSState's ordering from CallerConferenceCheckOnGoing to
        // CallerConferenceWaitingJoinChannel, a new create resets the caller flow and continues.
        // On that path the empty-callee and bound-user checks below are not applied.
        if (MiriRenPSManager.STATE >= PSState.CallerConferenceCheckOnGoing &&
            MiriRenPSManager.STATE <= PSState.CallerConferenceWaitingJoinChannel
        ) {
            ///从新创建会议需要初始化一次数据,因为有可能通过呼叫直接到callCreate
            callCreateInit()
            callCreateContinue(
                callee,
                userData1,
                userData2,
                userData3,
                scheduleCode,
                autoAnswer,
                callResolution,
                success
            )
        } else if (MiriRenPSManager.STATE != PSState.MainRunning) {
            // Any other state apart from MainRunning, including a pause or a call in progress,
            // makes the request fail.
            failure(Exception("sdk is not running state:${MiriRenPSManager.STATE}"))
            DebugUtils.logI("callCreate:${MiriRenPSManager.STATE}", 1)
            val errorMessage =
                "callCreate:sdk is not running state:${MiriRenPSManager.STATE}"
            CallEventCore.sendFailMessage(errorMessage)
        } else if (callee.isEmpty()) {
            failure(Exception("callee list is empty"))
            DebugUtils.logI("callee list is empty", 1)
            val errorMessage = "callCreate:callee list is empty"
            CallEventCore.sendFailMessage(errorMessage)
        } else if (ExtUtils.isNullString(MiriRenPSManager.SDK_CONFIG.currentInfo.no) ||
            ExtUtils.isNullString(MiriRenPSManager.SDK_CONFIG.currentInfo.name)
        ) {
            failure(Exception("userId or userName is empty"))
            DebugUtils.logI("userId or userName is empty", 1)
            val errorMessage =
                "callCreate:userId or userName is empty"
            CallEventCore.sendFailMessage(errorMessage)
        } else {
            callCreateContinue(
                callee,
                userData1,
                userData2,
                userData3,
                scheduleCode,
                autoAnswer,
                callResolution,
                success
            )
        }
    }

    /**
     * Resets the conference-related globals and forces MainRunning so that a caller flow
     * interrupted midway can start again. Only callCreate's in-progress branch uses it.
     */
    private fun callCreateInit() {
        DebugUtils.logI("${this::callCreateInit.name} ${isRunning},${isStopping},isCaller:${MiriRenPSManager.CONFERENCE_CONFIG.isCaller}")

        ///重置会议相关状态，回到运行状态
        MiriRenPSManager.EXTERNAL_CONFIG.autoAnswerMode = false
        MiriRenPSManager.CONFERENCE_CONFIG.recoverConfig()
        MiriRenPSManager.CALLING_STATE.recoverConfig()
        MiriRenPSManager.CANCEL_CODE = ConferenceUserState.ConferenceUserStateCreate
        MiriRenPSManager.PAUSE_MARK = false
        MiriRenPSManager.STATE = PSState.MainRunning
    }

    private fun callCreateContinue(
        beCallList: List<Caller>,
        userData1: String,
        userData2: String,
        userData3: String,
        scheduleCode: String?,
        autoAnswer: Boolean,
        callResolution: Int,
        success: () -> Unit
    ) {
        // The three user data strings fill slots 0 to 2 of mDataList, and the callee list replaces
        // the previous one completely.
        MiriRenPSManager.CONFERENCE_CONFIG.apply {
            this.callResolution = callResolution
            ///增加自定义数据
            mDataList[0] = userData1
            mDataList[1] = userData2
            mDataList[2] = userData3

            // Only true is written; a false autoAnswer leaves autoAnswerString at whatever value
            // it already had.
            if (autoAnswer)
                autoAnswerString = "1"

            isCaller = true

            ///直接加入日程
            this.scheduleCode = scheduleCode

            ///加入被呼叫人员列表
            beCaller.clear()
            beCaller.addAll(beCallList)
        }

        // stateMachineCaller is entered with the state already set to
        // CallerConferenceCheckOnGoing.
        MiriRenPSManager.STATE = PSState.CallerConferenceCheckOnGoing
        ///进入主叫状态机
        stateMachineCaller()
        // The success callback fires once the state machine has been entered, not when the callee
        // answers.
        CallEventCore.sendFailMessage("callCreate: success")
        success()
    }

    override fun joinConference(
        conferenceCode: String,
        success: () -> Unit,
        failure: (Exception) -> Unit
    ) {

        DebugUtils.logI("joinConference:${conferenceCode}", 1)

        ///判断网络是否断开，或者不可用
        val connected = NetworkUtils.isConnected(LeiaBoxUtils.getContext())
        if (!connected) {
            ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.network_is_not_available))
            failure(Exception(LeiaBoxUtils.getContext().getString(R.string.network_is_not_available)))
            val errorMessage =
                "joinConference:${LeiaBoxUtils.getContext().getString(R.string.network_is_not_available)}"
            CallEventCore.sendFailMessage(errorMessage)
            return
        }

        // Joining requires exactly MainRunning; unlike callCreate, there is no branch that takes
        // over a caller flow already in progress.
        if (MiriRenPSManager.STATE != PSState.MainRunning) {

            failure(Exception("joinConference state exception:" + MiriRenPSManager.STATE))
            DebugUtils.logI("joinConference state exception:" + MiriRenPSManager.STATE, 1)
            val errorMessage = "joinConference state exception:" + MiriRenPSManager.STATE
            CallEventCore.sendFailMessage(errorMessage)

        } else if (ExtUtils.isNullString(MiriRenPSManager.SDK_CONFIG.currentInfo.no) ||
            ExtUtils.isNullString(MiriRenPSManager.SDK_CONFIG.currentInfo.name)
        ) {

            failure(Exception("userId or userName is empty"))
            DebugUtils.logI("userId or userName is empty", 1)
            CallEventCore.sendFailMessage("joinConference userId or userName is empty")

        } else {

            ///创建通过网络请求的呼叫
            joinBaseConference(conferenceCode, success, failure)
        }
    }

    override fun cameraShot(success: (Bitmap) -> Unit, error: (String) -> Unit) {
        ///由于是自己截图，只有自己在会议中才能做这方面的工作
        val currentActivity = AppManager.getAppManager().currentActivity()

        // Both conditions are needed: isInCalling confirms a talking state with a valid
        // conference, and the foreground activity must be the calling screen.
        val needToDo = isInCalling() && (currentActivity is BasePSActivity &&
                (currentActivity as BasePSActivity).isCallingActivity())

        if (!needToDo) {
            error(LeiaBoxUtils.getContext().getString(R.string.is_not_calling))
            return
        }

        // The shot is taken off the caller's thread; uncaught exceptions go to the SDK's global
        // handler instead of crashing the app.
        miriRenPSGlobalScope.launch(miriRenPSGlobalExceptionHandler) {
            cameraShotCoroutine(success)
        }
    }

    /**
     * Takes a picture of the own camera in the running channel and hands it to success on the main
     * thread; a null picture is dropped.
     */
    private suspend fun cameraShotCoroutine(success: (Bitmap) -> Unit) {
        // Suspends until the media engine's snapshot callback fires once for the caller's own
        // stream, identified by selfUserId, and resumes with its result.
        val bitmap = suspendCancellableCoroutine<Bitmap?> { continuation ->
            MediaEngineHolder.getInstance().snapshot(LeiaBoxUtils.getContext(), conferenceConfig.selfUserId) {
                continuation.resume(it)
            }
        }
        bitmap?.let { withContext(Dispatchers.Main) { success(it) } }
    }

    fun isRunningState(): Boolean {
        return MiriRenPSManager.STATE == PSState.MainRunning
    }

    /**
     * 是否在通话中
     */
    fun isInCalling(): Boolean {
        // A talking state on its own is not enough; the bound number must be non-empty and the
        // conference ID must not be -1.
        return (MiriRenPSManager.STATE == PSState.JoinMeetingTalking ||
                MiriRenPSManager.STATE == PSState.CalleeConferenceTalking ||
                MiriRenPSManager.STATE == PSState.CallerConferenceTalking) &&
                currentNo.isNotEmpty() && conferenceId != -1
    }

    /**
     * 配置悬浮窗
     */
    fun configFloatConfig(config: FloatWidgetConfig) {
        // Replaces the global float widget configuration; it is stored as given and not validated
        // here.
        MiriRenPSManager.WIDGET_CONFIG = config
    }

    /**
     * 回到通话界面
     */
    fun resumeToInCall(context: Context) {
        // Outside a call the user is shown a toast instead; when no navigator is set, nothing
        // happens even during a call.
        if (isInCalling()) {
            sdkConfig.navigatorEngine?.navigateServiceToInCall(context)
        } else {
            ToastUtils.show(context.getString(R.string.not_in_calling))
        }
    }

    /**
     * 获得当前状态机器
     */
    fun getCurrentSDKState(): Int {
        // Exposes the numeric value of the current PSState for callers that cannot use the enum
        // type.
        return MiriRenPSManager.STATE.value
    }

    override fun setDeepCustomize(mode: Int) {

    }

    override fun openWhiteBoard(bOpen: Boolean, userId: String) {
        // Does nothing when there is no active call session.
        val callSession: CallSession? = LeiaBoxEngine.getInstance().callManager().getCurCallSession()
        if (callSession != null) {
            callSession.switchBoard(bOpen)
        }
    }

    override fun openARPoints(bOpen: Boolean, userId: String) {
        val callSession: CallSession? = LeiaBoxEngine.getInstance().callManager().getCurCallSession()
        if (callSession != null) {
            callSession.switchMark(bOpen, userId)
        }
    }

    override fun openSnapDraw(bOpen: Boolean, path: String) {
        val callSession: CallSession? = LeiaBoxEngine.getInstance().callManager().getCurCallSession()
        if (callSession != null) {
            // A path is passed only when freezing; releasing the freeze always sends an empty
            // path.
            if (bOpen) {
                callSession.switchFreeze(bOpen, path)
            } else {
                callSession.switchFreeze(bOpen, "")
            }
        }
    }

    override fun openARMarks(bOpen: Boolean, userId: String) {
        val callSession: CallSession? = LeiaBoxEngine.getInstance().callManager().getCurCallSession()
        if (callSession != null) {
            callSession.switchSlamMark(bOpen, userId)
        }
    }

    override fun openCameraVideo(ownerId: String, onOff: Boolean) {
        val callSession: CallSession? = LeiaBoxEngine.getInstance().callManager().getCurCallSession()
        if (callSession != null) {
            callSession.switchCamera(ownerId, onOff)
        }
    }

    override fun openScreenShare(bOpen: Boolean) {

    }

    override fun openMuteAll() {
        // Turns off the microphone of every participant in mTotalCallList except the caller,
        // identified by selfUserId; the caller's own mic stays as it is, and the method does
        // nothing without a session.
        val callSession: CallSession? = LeiaBoxUtils.getCallManager().getCurCallSession()
        if (callSession != null) {
            for (item in conferenceConfig.mTotalCallList) {
                if (item.leiaID != MiriRenPSManager.CONFERENCE_CONFIG.selfUserId) {
                    callSession.switchMic(item.leiaID, false)
                }
            }
        }
    }

    override fun configRecord(
        title: String,
        categoryList: ArrayList<String>,
        tagList: ArrayList<String>
    ) {
        // A blank title keeps the existing default, and an empty list keeps the stored list, so
        // callers can update one field at a time.
        if (!ExtUtils.isNullString(title)) {
            MiriRenPSManager.RECORD_CONFIG.defaultTitle = title
        }

        if (categoryList.isNotEmpty()) {
            MiriRenPSManager.RECORD_CONFIG.categoryList.clear()
            MiriRenPSManager.RECORD_CONFIG.categoryList.addAll(categoryList)
        }

        if (tagList.isNotEmpty()) {
            MiriRenPSManager.RECORD_CONFIG.tagList.clear()
            MiriRenPSManager.RECORD_CONFIG.tagList.addAll(tagList)
        }
    }

    override fun configVideoMedia(mediaClass: Class<out BaseMedia>?) {
        // Null leaves the stored media class unchanged; there is no way to reset it through this
        // method.
        if (mediaClass != null) {
            MiriRenPSManager.RECORD_CONFIG.mediaClass = mediaClass
        }
    }
}
