/*
 * Gives apps one static entry point to the SDK. Lifecycle, call and conference methods pass their
 * arguments straight on to MiriRenPS.instance. Option setters write into the shared config objects
 * in MiriRenPSManager and MiriRenPS, or into SettingShared. The nested Builder sets everything up
 * before init. Most methods are @JvmStatic, so Java code can call them as static methods on
 * HiLeiPSKit.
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
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.engines.IVideoSource
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.video.media.BaseMedia

import java.util.ArrayList

import kotlin.jvm.JvmStatic

/**
 * Facade over MiriRenPS.instance and the MiriRenPSManager config holders. It keeps no state of its
 * own and only reads the application on demand.
 */
object HiLeiPSKit {

    /**
     * 记录当前sdk版本
     * 设置版本号时，修改方式和【MiriRenPSManager.VERSION】版本号一致即可
     */
    @JvmStatic
    fun getVersion() = MiriRenPSManager.VERSION

    /**
     * 打开调试模式
     *
     * @param debugMode 默认开启，若需要关闭，传false
     */
    @JvmStatic
    fun setDebugMode(debugMode: Boolean = true) {
        // Java callers must always pass the flag, because a Kotlin default value is only visible
        // to Java when @JvmOverloads is present.
        MiriRenPS.instance.setDebugMode(debugMode)
    }

    @JvmStatic
    fun setAecMode(isOpen: Boolean){
        // This setter and the other SDK_CONFIG setters below change the shared object in place.
        // getSDKConfig returns that same object, so it shows the new value at once.
        MiriRenPSManager.SDK_CONFIG.aecOnOff = isOpen
    }

    @JvmStatic
    fun openVibrateMode(bOpen: Boolean) {
        MiriRenPSManager.SDK_CONFIG.vibrateOnOff = bOpen
    }

    @JvmStatic
    fun openHighLowStream(bOpen: Boolean) {
        MiriRenPSManager.SDK_CONFIG.remoteHighLowStream = bOpen
    }

    @JvmStatic
    fun openAutoTest(bOpen: Boolean) {
        MiriRenPSManager.SDK_CONFIG.autoTest = bOpen
    }

    @JvmStatic
    fun openLogUpload(bOpen: Boolean) {
        MiriRenPSManager.SDK_CONFIG.uploadLog = bOpen
    }

    @JvmStatic
    fun openRecordActivity(activity: Activity) {
        // navigatorEngine is read with a safe call. While it is null, this method does nothing,
        // opens no activity and does not tell the caller.
        MiriRenPS.sdkConfig.navigatorEngine?.navigationToRecording(activity = activity)
    }

    @JvmStatic
    fun setLocalVolume(@IntRange(from = 0, to = 100) volume: Int) {
        // @IntRange is only a lint check. At run time any Int, such as 150 or -1, is stored in
        // sdkConfig.volume unchanged.
        MiriRenPS.sdkConfig.volume = volume
    }

    @JvmStatic
    fun showImageSaveButton(show: Boolean) {
        MiriRenPS.externalConfig.showImageButton = show
    }

    @JvmStatic
    fun openScheduleConfig(open: Boolean) {
        MiriRenPS.externalConfig.scheduleConfig = open
    }

    @JvmStatic
    fun setScreenShare(onOff: Boolean) {
        MiriRenPSManager.SDK_CONFIG.needScreenShare = onOff
    }

    @JvmStatic
    fun isPauseState(): Boolean {
        // Only MainPaused counts as paused; every other PSState value gives false. Unlike
        // isRunningState, the check is made here rather than inside MiriRenPS.
        return MiriRenPS.instance.state == PSState.MainPaused
    }

    @JvmStatic
    fun isRunningState(): Boolean {
        return MiriRenPS.instance.isRunningState()
    }

    @JvmStatic
    fun isInCalling(): Boolean {
        return MiriRenPS.instance.isInCalling()
    }

    /**
     * 配置悬浮窗
     */
    fun configFloatConfig(config: FloatWidgetConfig) {
        // This replaces the WIDGET_CONFIG reference rather than copying fields into it. Code that
        // kept the earlier FloatWidgetConfig still sees the old values. Builder.configFloatConfig
        // works the same way.
        MiriRenPSManager.WIDGET_CONFIG = config
    }

    @JvmStatic
    fun getState(): PSState {
        return MiriRenPS.instance.state
    }

    /**
     * 启动SDK
     *
     * @param success 成功回调
     * @param failure 失败回调
     */
    @JvmStatic
    fun start(activity: Activity, caller: Caller, success: () -> Unit, failure: (Exception) -> Unit) {
        // Both callbacks are passed on unchanged, so MiriRenPS.start decides when they run and on
        // which thread.
        MiriRenPS.instance.start(activity, caller, success, failure)
    }

    @JvmStatic
    fun stop() {
        MiriRenPS.instance.stop()
    }

    @JvmStatic
    fun pause() {
        MiriRenPS.instance.pause()
    }

    @JvmStatic
    fun resume() {
        MiriRenPS.instance.resume()
    }

    /**
     * 注销
     */
    @JvmStatic
    fun unit() {
        MiriRenPS.instance.unit()
    }

    /**
     * 呼叫相关：发起呼叫
     *
     * @param callee     被呼叫的设备
     */
    @JvmStatic
    fun callCreate(
            callee: List<Caller>,// 呼叫目标相关信息
            userData1: String,// 名字
            userData2: String,// 其他信息 手机号 or 头像信息
            userData3: String,// 其他信息
            scheduleCode: String?,// 呼叫时的 scheduleCode
            autoAnswer: Boolean,// 是否需要自动接听
            callResolution: Int,
            success: () -> Unit,
            failure: (Exception) -> Unit
    ) {
        // Arguments are passed by position in the order they are declared. Adding or reordering a
        // parameter has to be matched in MiriRenPS.callCreate.
        MiriRenPS.instance.callCreate(
                callee,
                userData1, userData2, userData3,
                scheduleCode,
                autoAnswer,
                callResolution,
                success, failure
        )
    }


    /**
     * 发送挂断消息
     */
    @JvmStatic
    fun endCall(error: (String) -> Unit) {
        // The error callback takes a String, not an Exception as the other calls do, and is passed
        // on as is.
        MiriRenPS.instance.endCall(error)
    }

    @JvmStatic
    fun joinConference(conferenceCode: String, success: () -> Unit, failure: (Exception) -> Unit) {
        MiriRenPS.instance.joinConference(conferenceCode, success, failure)
    }

    /**
     * 获取服务器配置参数信息
     */
    @JvmStatic
    fun getConfigurationList() = MiriRenPS.instance.getConfigurationList()

    /**
     * 获取sdk配置参数
     */
    @JvmStatic
    fun getSDKConfig(): SDKConfig {
        // This returns the live object, not a copy. Writing its fields has the same effect as the
        // setters above.
        return MiriRenPSManager.SDK_CONFIG
    }

    /**
     * 显示呼入界面
     */
    @JvmStatic
    fun showComingCall() {
        MiriRenPS.instance.showComingCall()
    }

    /**
     * 恢复到通话界面
     */
    fun resumeToInCall(context: Context) {
        MiriRenPS.instance.resumeToInCall(context)
    }

    @JvmStatic
    fun openFlashLightMode(enable: Boolean) {
        // If MiriRenPSReal.APPLICATION is null, nothing is written and the caller gets no sign of
        // it.
        application?.let { SettingShared.setEnableFlashLight(it, enable) }
    }


    @JvmStatic
    fun addVideoSource(videoSource: IVideoSource) {
        // This goes straight to the media engine holder and skips MiriRenPS.
        // Builder.configExternalVideoSource calls the same method, so both paths reach the same
        // holder.
        MediaEngineHolder.getInstance().addVideoSource(videoSource)
    }

    @JvmStatic
    fun configRecord(title: String, categoryList: ArrayList<String>, tagList: ArrayList<String>) {
        // Named arguments keep title and the two lists matched to the right parameters even if the
        // order in configRecord changes.
        MiriRenPS.instance.configRecord(
                title = title,
                categoryList = categoryList,
                tagList = tagList
        )
    }

    fun bindByPassword(user: String, password: String, success: (ContactResponse?) -> Unit, failure: (Exception) -> Unit) {
        MiriRenPS.instance.bindByPassword(user, password, success, failure)
    }

    @JvmStatic
    fun setServerAddress(serverIp: String, serverPort: String, isHttps: Boolean, leiaPort: String) {
        MiriRenPS.instance.setServerAddress(serverIp, serverPort, isHttps, leiaPort)
    }

    /**
     * The value is read again on every access instead of being cached, so an APPLICATION set later
     * is still picked up. openFlashLightMode is its only user here.
     */
    private val application
        get() = MiriRenPSReal.APPLICATION

    /**
     * Every option except server address, port, protocol, app key and secret is applied to
     * MiriRenPS at once, when it is called. Only those six values are held here and passed to init
     * in build(), so the order of the other calls relative to build() is their order of effect.
     */
    class Builder(private val app: Application) {

        /**
         * These defaults reach init unchanged when serverUrl is never called. Both ports start
         * with the same value.
         */
        private var serverIp: String = "192.168.20.183"
        private var serverPort: String = "30177"
        private var miriRenPort: String = "30177"
        private var protocol = "http"
        private var appKey: String = ""
        private var secret: String = ""

        fun debugMode(debug: Boolean): Builder {
            MiriRenPS.instance.setDebugMode(debug)
            // Returning the same Builder lets calls chain, for example
            // Builder(app).debugMode(true).timeOut(30).build().
            return this
        }

        fun errorEventMode(eventMode: Boolean): Builder {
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

        /**
         * 目前打开无效
         */
        fun openComingCallSound(bOpen: Boolean): Builder {
            return this
        }

        fun timeOut(time: Int): Builder {
            MiriRenPS.instance.setTimeout(time)
            return this
        }

        fun aesMode(mode: Boolean): Builder {
            MiriRenPS.instance.setAesMode(mode)
            return this
        }

        fun vibrateMode(mode: Boolean): Builder {
            // This goes through MiriRenPS.instance, whereas HiLeiPSKit.openVibrateMode writes
            // SDK_CONFIG.vibrateOnOff directly.
            MiriRenPS.instance.openVibrateMode(mode)
            return this
        }

        fun sniffTime(sniffTime: Int): Builder {
            MiriRenPS.instance.setSniffTime(sniffTime)
            return this
        }

        fun disEnableUpload(disable: Boolean): Builder {
            // The flag is inverted. disEnableUpload(true) turns log upload off through
            // openLogUpload(false), and false turns it on.
            MiriRenPS.instance.openLogUpload(!disable)
            return this
        }

        fun enableScreenShare(enable: Boolean): Builder {
            MiriRenPS.instance.setScreenShare(enable)
            return this
        }

        fun openRecord(enable: Boolean): Builder {
            MiriRenPS.externalConfig.needRecord = enable
            return this
        }

        /**
         * 打开或关闭手电筒
         *
         * @param enable True(开启)，False（关闭）
         */
        fun enableFlagLight(enable: Boolean): Builder {
            // This writes through the Builder's own Application. Unlike
            // HiLeiPSKit.openFlashLightMode it does not need MiriRenPSReal.APPLICATION to be set,
            // and it works before build().
            SettingShared.setEnableFlashLight(app, enable)
            return this
        }

        fun callResolution(resolution: Int): Builder {
            // This value goes to SettingShared. callCreate still takes its own callResolution
            // argument on each call.
            SettingShared.setCallResolution(app, resolution)
            return this
        }

        /** 设置通话本地音量 */
        fun callLocalVolume(@IntRange(from = 0, to = 100) volume: Int): Builder {
            // Like setLocalVolume, this stores any Int unchecked, because @IntRange only affects
            // lint.
            MiriRenPS.sdkConfig.volume = volume
            return this
        }

        /**
         * 是否需要sdk内部请求float悬浮窗权限
         */
        fun requestFloatPermission(needRequest: Boolean): Builder {
            MiriRenPS.sdkConfig.sdkRequestFloat = needRequest
            return this
        }

        /**
         * Each call overwrites all four values. If miriRenPort or protocol is omitted, it goes back
         * to "30177" or "http", even if set by an earlier call.
         */
        fun serverUrl(serverIp: String, serverPort: String, miriRenPort: String = "30177", protocol: String = "http"): Builder {
            this.serverIp = serverIp
            this.serverPort = serverPort
            this.miriRenPort = miriRenPort
            this.protocol = protocol
            return this
        }

        fun appKeyAndSecret(appKey: String, secret: String): Builder {
            // Both values are only held here and a later call replaces both. Nothing is sent until
            // build().
            this.appKey = appKey
            this.secret = secret
            return this
        }

        /**
         * 配置悬浮窗
         */
        fun configFloatConfig(config: FloatWidgetConfig): Builder {
            MiriRenPSManager.WIDGET_CONFIG = config
            return this
        }

        /**
         * 外部视频流
         */
        fun configExternalVideoSource(videoSource: IVideoSource): Builder {
            MediaEngineHolder.getInstance().addVideoSource(videoSource)
            return this
        }

        fun configVideoMedia(mediaClass: Class<out BaseMedia>?): Builder {
            // A null class is allowed and passed unchanged to configVideoMedia.
            MiriRenPS.instance.configVideoMedia(mediaClass)
            return this
        }

        /**
         * 是否开启自动预览模式
         */
        fun autoPreviewMode(mode: Boolean): Builder {
            MiriRenPS.instance.setAutoPreviewMode(mode)
            return this
        }

        fun build() {
            // Passes the application and the six held values in this fixed order. serverUrl or
            // appKeyAndSecret calls made on this Builder after build() are never sent, while its
            // immediate options still act when called.
            MiriRenPS.instance.init(app, serverIp, serverPort, miriRenPort, protocol, appKey, secret)
        }
    }

}
