/*
 * Declares the SDK's main call-control surface: initialisation with server settings, starting and
 * stopping a session for a caller, creating calls and joining conferences, feature toggles, camera
 * frames and external images. Depending on the member, results come back through success and
 * failure lambdas or as RxJava Observables.
 */
package com.cysavan.hileiaps.manager.interfaces

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.data.PSConferenceModel
import com.cysavan.hileiaps.navigation.NavigatorEngine
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ConfigurationResponse
import com.cysavan.mediaengine.FrameDataCallback
import com.cysavan.mediaengine.entity.ExtImageInfo
import io.reactivex.Observable

/**
 * 功能api
 */
interface IApiInterface {
    /**
     * Both ports default to "30177" and the protocol to "http"; server IP, app key and secret
     * default to empty strings.
     */
    fun init(application: Application, serverIp: String = "", serverPort: String = "30177",mirirenPort: String= "30177",protocal: String = "http", appKey: String = "",secret: String = "");
    /**
     * Takes the caller to start as and reports the outcome through success, or through failure
     * with the Exception.
     */
    fun start(
        activity: Activity,
        caller: Caller,
        success: (() -> Unit),
        failure: ((Exception) -> Unit)
    );

    fun stop();
    fun unit();

    //暂停
    fun pause()

    //恢复
    fun resume()

    fun setNavigatorEngine(navigatorEngine: NavigatorEngine)

    fun setAutoPreviewMode(mode: Boolean = false);
    fun setAutoAnswerEnable(bEnable: Boolean = false);
    fun setAutoAnswerWaitingMode(mode: Boolean = false);
    fun showComingCall();

    fun setAesMode(mode: Boolean);
    fun setTimeout(time: Int = 20);
    fun setSniffTime(time: Int = 1);
    fun setUSBAutoPreviewMode(mode: Boolean = false)

    /**
     * isHttps defaults to false and leiaPort to "30177", matching the port defaults of init.
     */
    fun setServerAddress(serverIp: String, serverPort: String, isHttps: Boolean = false, leiaPort: String = "30177");
    fun setToken(tokenValue: String);

    fun getCurrentUser(): Caller


    /**
     * callee defaults to an empty list, the three user data fields to empty strings, scheduleCode
     * to null, autoAnswer to false and callResolution to 100.
     */
    fun callCreate(
        callee: List<Caller> = arrayListOf(),
        userData1: String = "",
        userData2: String = "",
        userData3: String = "",
        scheduleCode: String? = null,
        autoAnswer: Boolean = false,
        callResolution: Int = 100,

        success: (() -> Unit),
        failure: ((Exception) -> Unit)
    );

    fun joinConference(
        conferenceCode: String,
        success: (() -> Unit),
        failure: ((Exception) -> Unit)
    );

    /**
     * Delivers a Bitmap on success or a String message on error.
     */
    fun cameraShot(success: (Bitmap) -> Unit, error: (String) -> Unit)

    /**
     * Returns the configuration list as an RxJava Observable wrapped in ApiResponse instead of
     * using callbacks.
     */
    fun getConfigurationList(): Observable<ApiResponse<ArrayList<ConfigurationResponse>>>

    /**
     * success receives a nullable PSConferenceModel, so callers must handle null; there is no
     * failure callback.
     */
    fun getConferenceDetail(
        conferenceId: String,
        isSelf: Boolean,
        success: (PSConferenceModel?) -> Unit,
    )

    fun getVersion(): String

    fun getSDKFileDir(): String?;

    /**
     * 是否开启debug模式
     */
    fun setDebugMode(isDebug: Boolean)

    fun setAecMode(isDebug: Boolean);

    fun setScreenShare(onOff: Boolean);

    /**
     * 设置闪光灯提醒
     */
    fun openFlashLightMode(bOpen: Boolean);

    /**
     * 设置是否震动
     */
    fun openVibrateMode(bOpen: Boolean);

    fun openHighLowStream(bOpen: Boolean);

    fun openAutoTest(bOpen: Boolean);

    fun openLogUpload(bOpen: Boolean);

    fun setCallResolution(resolution: Int)

    fun setErrorEventMode(onOff: Boolean)

    /**
     * Failures come back only as a String message; there is no success callback.
     */
    fun endCall(error: (String) -> Unit)

    /**
     * 帧数据的回调
     */
    fun setCameraFrameListener(listener: FrameDataCallback?)

    /**
     * 推送外挂图片
     */
    fun addExtImage(info: ExtImageInfo, error: (Int) -> Unit)

    /**
     * 清空推送外挂图片
     */
    fun clearExtImage()
    /**
     *配置 SentryDsn
     */
    fun setSentryDsn(dsn:String)
}
