/*
 * Declares the public surface of an SDK as one interface: setup through init or preLoad, session
 * control through start, stop, pause and resume, a run of setters for call behaviour and server
 * settings, read-only properties for the current user, version and configuration, and call actions
 * such as callCreate, joinConference and endCall. Most operations report their results through
 * Kotlin lambdas rather than return values. The exception is configurationList, which is exposed
 * as an RxJava Observable of the server's wrapped configuration list. Default argument values are
 * declared on the interface, so every implementation shares them and cannot redeclare them. For
 * example, init falls back to "30177" for both serverPort and mirirenPort and to protocal "http".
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
import java.util.ArrayList

interface IApiInterface {

    /**
     * 初始化
     * @param application
     * @param serverIp 服务器地址
     * @param serverPort 端口，默认为 30177
     */
    fun init(
        application: Application,
        serverIp: String = "",
        serverPort: String = "30177",
        mirirenPort: String = "30177",
        protocal: String = "http",
        appKey: String = "",
        secret: String = ""
    )

    /**
     * 启动 并接入账号
     * @param activity 当前activity context
     * @param caller  接入的账号信息
     * @param success 成功回调
     * @param failure 失败回调
     */
    fun start(
        activity: Activity,
        caller: Caller,
        success: () -> Unit,
        failure: (error: Exception) -> Unit
    )

    /**
     * 停止
     */
    fun stop()

    /**
     * 界面重新切换至重新界面
     */
    fun unit()

    /**
     * 切换至后台
     */
    fun pause()

    /**
     * 切换至前台
     */
    fun resume()


    /**=========设置=========**/
    /**
     * 设置路由器
     */
    fun setNavigatorEngine(navigatorEngine: NavigatorEngine)
    /**
     * 设置自动预览的模式
     * @param mode： 默认不跳转
     */
    fun setAutoPreviewMode(mode: Boolean = false)

    /**
     * 开启是否为自动接听模式，True为模式一，直接进入会议屏幕；False为模式二，进入欢迎屏幕
     * @param bEnable 模式
     */
    fun setAutoAnswerEnable(bEnable: Boolean = false)

    /**
     * 设置强制模式
     * 模式一（设为true），模式二（设为false）
     */
    fun setAutoAnswerWaitingMode(mode: Boolean = false)

    /**
     * 设置界面显示来电
     */
    fun showComingCall()

    /**
     * AES模式
     */
    fun setAesMode(mode: Boolean)

    /**
     * 设置请求超时时长
     */
    fun setTimeout(time: Int = 20)

    /**
     * 设置嗅探的间隔
     */
    fun setSniffTime(time: Int = 1)

    /**
     * 设置USB自动预览模式
     * @param mode默认关闭
     */
    fun setUSBAutoPreviewMode(mode: Boolean = false)

    /**
     * 设置服务器地址
     * @param serverIp 服务器IP地址地址
     */
    fun setServerAddress(
        serverIp: String,
        serverPort: String,
        isHttps: Boolean = false,
        leiaPort: String = "30177"
    )

    /**
     * 设置TOKEN
     */
    fun setToken(tokenValue: String)

    /**
     * 获取当前登录用户的信息
     */
    val currentUser: Caller


    /**
     * 获取配置
     */
    val configurationList: Observable<ApiResponse<ArrayList<ConfigurationResponse>>>


    /**
     * 获取日程详情
     */
    fun getConferenceDetail(
        conferenceId: String,
        isSelf: Boolean,
        success: (conference: PSConferenceModel) -> Unit
    )

    /**
     * 获取SDK的版本号
     */
    val version: String

    /**
     * 获取SDK所需的文件下载地址
     */
    val SDKFileDir: String?


    /**=========会议=========**/
    /**
     * 进入会议
     */
    fun callCreate(
        callee: List<Caller> = ArrayList<Caller>(),
        userData1: String = "",
        userData2: String = "",
        userData3: String = "",
        scheduleCode: String? = null,
        autoAnswer: Boolean = false,
        callResolution: Int = 100,
        success: () -> Unit,
        failure: (error: Exception) -> Unit
    )

    /**
     * 加入会议
     */
    fun joinConference(conferenceCode: String, success: () -> Unit, failure: (error: Exception) -> Unit)

    /**
     * 截图后返回bmp格式
     */
    fun cameraShot(success: (bitmap: Bitmap) -> Unit, error: (exception: String) -> Unit)

    /**
     * 设置是否为调试模式
     */
    fun setDebugMode(isDebug: Boolean)

    /**
     * 设置AEC模式
     */
    fun setAecMode(isDebug: Boolean)

    /**
     * 设置屏幕共享
     */
    fun setScreenShare(onOff: Boolean)

    /**
     * 启动关闭闪关灯模式
     */
    fun openFlashLightMode(bOpen: Boolean)

    /**
     * 启动关闭震疫模式
     */
    fun openVibrateMode(bOpen: Boolean)

    /**
     * 启动关闭双流功能
     */
    fun openHighLowStream(bOpen: Boolean)

    /**
     * 开启关闭自动测试模式
     */
    fun openAutoTest(bOpen: Boolean)

    /**
     * 开启关闭上传日志
     */
    fun openLogUpload(bOpen: Boolean)

    /**
     * 设置呼叫时的分辨率
     */
    fun setCallResolution(resolution: Int)

    /**
     * 设置是否返回错误界面
     */
    fun setErrorEventMode(onOff: Boolean)

    /**
     * 结束会议
     */
    fun endCall(error: (exception: String) -> Unit)

    /**
     * 设置裸眼加密回调
     */
    fun setCameraFrameListener(listener: FrameDataCallback?)

    /**
     * 添加CTA图片扩展信息
     */
    fun addExtImage(info: ExtImageInfo, error: (Int) -> Unit)

    /**
     * 清除CTA图片扩展信息
     */
    fun clearExtImage()

    /**
     * 设置崩溃日志上传
     */
    fun setSentryDsn(dsn:String)


    /**
     * 引导界面优先初始化SDK
     */
    fun preLoad(application: Application)

}
