/*
 * Gives the host app one static entry point to the SDK, and holds no state of its own. Lifecycle
 * calls (start, pause, resume, stop, unit), call and conference requests and state queries go to
 * MiriRenPS.instance, while the feature flags are written into the shared config objects
 * MiriRenPSManager.SDK_CONFIG, MiriRenPS.sdkConfig and MiriRenPS.externalConfig, or into
 * SettingShared storage. The nested Builder does the one-time setup. Its build() passes the server
 * address and key pair to MiriRenPS.instance.init, and every other Builder method applies its
 * setting at the moment it is called.
 */
package com.cysavan.hileiaps.manager

import android.app.Activity
import android.app.Application
import android.content.Context

import androidx.annotation.IntRange

import com.cysavan.hileiaps.manager.core.FloatWidgetConfig
import com.cysavan.hileiaps.manager.core.SDKConfig
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.navigation.NavigatorEngine
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ConfigurationResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.engines.IVideoSource
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.video.media.BaseMedia

import io.reactivex.Observable

import java.util.ArrayList

import kotlin.jvm.JvmStatic

object HiLeiPSKit {

    /**
     * 是否打开调试模式
     * @param debugMode 默认 true
     */
    @JvmStatic
    fun setDebugMode(debugMode: Boolean = true) {
        // Has the same effect as Builder.debugMode, so it can be changed after setup as well.
        MiriRenPS.instance.setDebugMode(debugMode)
    }

    /**
     * 是否打开回声抵消
     */
    @JvmStatic
    fun setAecMode(isOpen: Boolean) {
        // Only sets a field on the shared config. Whether a change made during a running call is
        // picked up depends on when that config is read.
        MiriRenPSManager.SDK_CONFIG.aecOnOff = isOpen
    }

    /**
     * 震动模式
     */
    @JvmStatic
    fun openVibrateMode(bOpen: Boolean) {
        MiriRenPSManager.SDK_CONFIG.vibrateOnOff = bOpen
    }

    /**
     * 开启远端高低流模式
     */
    @JvmStatic
    fun openHighLowStream(bOpen: Boolean) {
        MiriRenPSManager.SDK_CONFIG.remoteHighLowStream = bOpen
    }

    /**
     * 开启自动测试功能
     * @param bOpen 是否打开
     */
    @JvmStatic
    fun openAutoTest(bOpen: Boolean) {
        MiriRenPSManager.SDK_CONFIG.autoTest = bOpen
    }

    /**
     * 是否开启日志上传
     */
    @JvmStatic
    fun openLogUpload(bOpen: Boolean) {
        MiriRenPSManager.SDK_CONFIG.uploadLog = bOpen
    }

    /**
     * 进入录制视频页
     */
    @JvmStatic
    fun openRecordActivity(activity: Activity) {
        // navigatorEngine is nullable. When it is null the safe call skips the navigation, so no
        // screen opens and no error reaches the caller.
        MiriRenPS.sdkConfig.let {
            it.navigatorEngine?.navigationToRecording(activity)
        }
    }

    @JvmStatic
    fun setLocalVolume(@IntRange(from = 0, to = 100) volume: Int) {
        // @IntRange is only checked by lint, not at runtime. A value such as 150 is stored
        // unchanged.
        MiriRenPS.sdkConfig.apply {
            this.volume = volume
        }
    }

    /**
     * 配置是否显示截图按钮
     */
    @JvmStatic
    fun showImageSaveButton(show: Boolean) {
        // Writes to externalConfig, not SDK_CONFIG, just as Builder.openRecord does.
        MiriRenPS.externalConfig.showImageButton = show
    }

    /**
     * 配置是否开启 Schedule
     */
    @JvmStatic
    fun openScheduleConfig(open: Boolean) {
        MiriRenPS.externalConfig.scheduleConfig = open
    }

    /**
     * 设置需要屏幕共享
     */
    @JvmStatic
    fun setScreenShare(onOff: Boolean) {
        MiriRenPSManager.SDK_CONFIG.apply {
            this.needScreenShare = onOff
        }
    }

    /**
     * 是否是暂停状态
     */
    @JvmStatic
    fun isPauseState() : Boolean {
        // Only PSState.MainPaused counts as paused. Every other state, including ones that are not
        // running, returns false.
        val currentState = MiriRenPS.instance.state
        return currentState == PSState.MainPaused
    }

    /**
     * 是否是运行状态
     */
    @JvmStatic
    fun isRunningState() : Boolean {
        return MiriRenPS.instance.isRunningState()
    }

    /**
     * 是否在通话中
     */
    @JvmStatic
    fun isInCalling() : Boolean {
        return MiriRenPS.instance.isInCalling()
    }

    /**
     * 配置悬浮窗
     */
    fun configFloatConfig(config: FloatWidgetConfig) {
        // Replaces the whole widget config object, and it is the same field that
        // Builder.configFloatConfig writes, so whichever call comes last wins. Unlike its
        // neighbours it has no @JvmStatic, so Java must call it through INSTANCE.
        MiriRenPSManager.WIDGET_CONFIG = config
    }

    /**
     * 获取 SDK 当前状态
     */
    @JvmStatic
    fun getState(): PSState = MiriRenPS.instance.state

    /**
     * 启动 SDK
     * @param success 用于成功之后的回调
     */
    @JvmStatic
    fun start(activity: Activity,
              caller: Caller,
              success: () -> Unit,
              failure: (e: Exception) -> Unit) {
        // The success and failure lambdas are handed on unwrapped, so they run on whatever thread
        // MiriRenPS invokes them from.
        return MiriRenPS.instance.start(activity, caller, success, failure)
    }

    /**
     * 主动关闭 SDK
     */
    @JvmStatic
    fun stop() = MiriRenPS.instance.stop()

    /**
     * 暂停 SDK
     */
    @JvmStatic
    fun pause() = MiriRenPS.instance.pause()

    /**
     * 恢复 SDK
     */
    @JvmStatic
    fun resume() = MiriRenPS.instance.resume()

    /**
     * 资源回收
     */
    @JvmStatic
    fun unit() {
        MiriRenPS.instance.unit()
    }

    /**
     * 创建通话
     * @param callee 被呼叫人列表
     * @param scheduleCode 可为空
     */
    @JvmStatic
    fun callCreate(
        callee: List<Caller>,
        userData1: String,
        userData2: String,
        userData3: String,
        scheduleCode: String?,
        autoAnswer: Boolean,
        callResolution: Int,
        success: () -> Unit,
        failure: (e: Exception) -> Unit
    ) {
        // Callbacks are passed through unchanged. The argument order must match the MiriRenPS
        // signature exactly, because userData1 to userData3 are all Strings and a swap would still
        // compile.
        MiriRenPS.instance.callCreate(callee, userData1, userData2, userData3, scheduleCode,autoAnswer, callResolution,success, failure)
    }

    /**
     * 挂断通话
     */
    @JvmStatic
    fun endCall(error: (error: String) -> Unit) = MiriRenPS.instance.endCall(error)

    /**
     * 加入会议
     * @param conferenceCode 会议码
     */
    @JvmStatic
    fun joinConference(
        conferenceCode: String,
        success: () -> Unit,
        failure: (e: Exception) -> Unit) {
        // Callbacks are forwarded as they are, the same way as in start and callCreate.
        MiriRenPS.instance.joinConference(conferenceCode, success, failure)
    }

    /**
     * 获取适配列表
     */
    @JvmStatic
    fun getConfigurationList(): Observable<ApiResponse<ArrayList<ConfigurationResponse>>> = MiriRenPS.instance.getConfigurationList()

    /**
     * 配置相关
     */
    @JvmStatic
    fun getSDKConfig(): SDKConfig = MiriRenPSManager.SDK_CONFIG

    /**
     * 显示来电
     */
    @JvmStatic
    fun showComingCall() = MiriRenPS.instance.showComingCall()

    /**
     * 回到通话中界面
     */
    fun resumeToInCall(context: Context) = MiriRenPS.instance.resumeToInCall(context)

    /**
     * 闪光灯开关
     */
    @JvmStatic
    fun openFlashLightMode(enable: Boolean) {
        // application is read from MiriRenPSReal.APPLICATION. When that is null, the flag is not
        // stored and the caller is not told. Builder.enableFlagLight writes the same setting
        // through its own Application.
        application?.let { SettingShared.setEnableFlashLight(it, enable) }
    }

    /**
     * 获取 SDK 版本
     */
    @JvmStatic
    fun getVersion(): String = "2.1.19_240325"

    /**
     * A getter with no backing field, so every access reads MiriRenPSReal.APPLICATION again and
     * picks up a value set later.
     */
    private val application: Application?
        get() = MiriRenPSReal.APPLICATION


    @JvmStatic
    fun addVideoSource(videoSource: IVideoSource) {
        // Goes to the MediaEngineHolder singleton, as Builder.configExternalVideoSource does, so
        // sources added through either path end up in the same holder.
        MediaEngineHolder.getInstance().addVideoSource(videoSource)
    }

    @JvmStatic
    fun configRecord(title: String, categoryList: ArrayList<String>, tagList: ArrayList<String>) {
        // The lists are passed by reference, so if the caller changes them afterwards MiriRenPS
        // may see those changes.
        MiriRenPS.instance.configRecord(title, categoryList, tagList)
    }
    fun bindByPassword(user: String, password: String, success:
    (contactResponse: ContactResponse) -> Unit, failure: (e: Exception) -> Unit) {
        MiriRenPS.instance.bindByPassword(user, password, success, failure)
    }

    /**
     * 设置 SDK 相关服务器信息
     */
    @JvmStatic
    fun setServerAddress(
        serverIp: String,
        serverPort: String,
        isHttps: Boolean,
        leiaPort: String
    ) {
        // Goes straight to MiriRenPS, unlike Builder.serverUrl, which keeps its values until
        // build().
        MiriRenPS.instance.setServerAddress(serverIp, serverPort, isHttps, leiaPort)
    }

    /**
     * Only the server and key fields below are stored on the Builder itself. A Builder that is
     * dropped without calling build() still leaves every other setting it was given applied to the
     * shared SDK state.
     */
    class Builder(private val app: Application) {
        /**
         * These defaults reach init whenever serverUrl is not called before build().
         */
        private var serverIp: String = "192.168.20.183"
        private var serverPort: String = "30177"
        private var miriRenPort: String = "30177"
        private var protocol: String = "http"
        private var appKey: String = ""
        private var secret: String = ""

        fun debugMode(debug: Boolean): Builder {
            // Applied immediately rather than at build(), like the other setters that touch
            // MiriRenPS.instance.
            MiriRenPS.instance.setDebugMode(debug)
            return this
        }
        fun errorEventMode(eventMode: Boolean): Builder {
            // Has an effect as soon as it is called. build() is not needed for it.
            MiriRenPS.instance.setErrorEventMode(eventMode)
            return this
        }
        fun sentryDsn(dsn: String): Builder {
            MiriRenPS.instance.setSentryDsn(dsn)
            return this
        }
        fun customNavigatorEngine(navigatorEngine: NavigatorEngine): Builder {
            MiriRenPS.instance.setNavigatorEngine(navigatorEngine)
            return this
        }
        fun openComingCallSound(bOpen: Boolean): Builder {
            return this
        }
        fun timeOut(time: Int): Builder {
            // Passed on unchecked, so zero or negative values reach setTimeout as they are.
            MiriRenPS.instance.setTimeout(time)
            return this
        }
        fun aesMode(mode: Boolean): Builder {
            MiriRenPS.instance.setAesMode(mode)
            return this
        }
        fun vibrateMode(mode: Boolean): Builder {
            // Goes through MiriRenPS.instance.openVibrateMode, while HiLeiPSKit.openVibrateMode
            // writes SDK_CONFIG.vibrateOnOff directly.
            MiriRenPS.instance.openVibrateMode(mode)
            return this
        }
        fun sniffTime(sniffTime: Int): Builder {
            MiriRenPS.instance.setSniffTime(sniffTime)
            return this
        }

        fun disEnableUpload(disable: Boolean): Builder {
            // The flag is inverted: disEnableUpload(true) calls openLogUpload(false), which turns
            // upload off.
            MiriRenPS.instance.openLogUpload(!disable)
            return this
        }
        fun enableScreenShare(enable: Boolean): Builder {
            // Goes through MiriRenPS.instance.setScreenShare, while the top-level setScreenShare
            // writes needScreenShare on SDK_CONFIG directly.
            MiriRenPS.instance.setScreenShare(enable)
            return this
        }
        fun openRecord(enable: Boolean): Builder {
            MiriRenPS.externalConfig.needRecord = enable
            return this
        }
        fun enableFlagLight(enable: Boolean): Builder {
            // Uses the Builder's own Application, so unlike the top-level openFlashLightMode the
            // setting is stored even before init has run.
            SettingShared.setEnableFlashLight(app, enable)
            return this
        }
        fun callResolution(resolution : Int): Builder {
            // Stored as a saved setting. callCreate takes its own callResolution argument each
            // time.
            SettingShared.setCallResolution(app, resolution)
            return this
        }
        fun callLocalVolume(@IntRange(from = 0, to = 100) volume: Int): Builder {
            // The range is only a lint hint, as it is in setLocalVolume, and this writes the same
            // sdkConfig.volume field.
            MiriRenPS.sdkConfig.volume = volume
            return this
        }
        fun requestFloatPermission(needRequest: Boolean): Builder {
            MiriRenPS.sdkConfig.sdkRequestFloat = needRequest
            return this
        }
        /**
         * miriRenPort and protocol fall back to their defaults whenever they are left out. A second
         * call that passes only the IP and port will overwrite values set by an earlier call.
         */
        fun serverUrl(serverIp: String, serverPort: String, miriRenPort: String = "30177",  protocol: String = "http"): Builder {
            // Each call replaces all four fields, so the later call wins.
            this.serverIp = serverIp
            this.serverPort = serverPort
            this.miriRenPort = miriRenPort
            this.protocol = protocol
            return this
        }
        fun appKeyAndSecret(appKey: String, secret: String): Builder {
            // Held on the Builder until build() passes the pair to init.
            this.appKey = appKey
            this.secret = secret
            return this
        }
        fun configFloatConfig(config: FloatWidgetConfig): Builder {
            // Writes the same field as the top-level configFloatConfig.
            MiriRenPSManager.WIDGET_CONFIG = config
            return this
        }
        fun configExternalVideoSource(videoSource: IVideoSource): Builder {
            MediaEngineHolder.getInstance().addVideoSource(videoSource)
            return this
        }

        fun configVideoMedia(mediaClass: Class<out BaseMedia>?): Builder {
            // null is passed on unchanged, and what it means is decided by configVideoMedia.
            MiriRenPS.instance.configVideoMedia(mediaClass)
            return this
        }

        fun autoPreviewMode(mode: Boolean): Builder {
            // Applied immediately to MiriRenPS.instance.
            MiriRenPS.instance.setAutoPreviewMode(mode)
            return this
        }

        /**
         * Only the server address, port, protocol and key pair are held back until this point.
         * Every other Builder method has already written to the shared MiriRenPS state when it was
         * called, so calling build() last does not change their order or timing.
         */
        fun build() {
            // build() returns nothing. Each call invokes init again with the field values the
            // Builder holds at that moment.
            MiriRenPS.instance.init(app, this.serverIp, this.serverPort, this.miriRenPort, this.protocol, this.appKey, this.secret)
        }
    }
}
