/*
 * Declares customisation hooks for a session: toggling whiteboard, AR points and marks, snapshot
 * drawing, camera video, screen sharing and mute-all; registering video sources; contact search
 * and account binding; plus UI and call options. Contact search returns an RxJava Observable,
 * while the binding methods report through success and failure callbacks.
 */
package com.cysavan.hileiaps.manager.interfaces

import android.app.Activity
import com.cysavan.hileiaps.net.model.ApiPagerResponse
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.mediaengine.engines.IMiriRenPSVideoSource
import com.cysavan.mediaengine.engines.IVideoSource
import io.reactivex.Observable

/**
 * 功能Customize
 */
interface ICustomizeInterface {
    /**
     * 深度裁剪, 相当对默认功能的总裁剪
     */
    fun setDeepCustomize(mode: Int)

    /**
     * 展示或关闭白板
     */
    fun openWhiteBoard(bOpen: Boolean, userId: String)

    /**
     * 展示或关闭打点板
     */
    fun openARPoints(bOpen: Boolean, userId: String)
    fun openSnapDraw(bOpen: Boolean, path: String)
    fun openARMarks(bOpen: Boolean, userId: String)
    /**
     * The parameter order differs from the other open methods: ownerId comes first, then the onOff
     * flag.
     */
    fun openCameraVideo(ownerId: String, onOff: Boolean)
    fun openScreenShare(bOpen: Boolean)
    fun openMuteAll();

    fun showContactList(activity: Activity)
    fun addVideoSource(videoSource: IVideoSource)
    fun removeVideoSource(videoSource: IVideoSource)
    fun registerCameraEngine(videoSource: IVideoSource)
    fun unRegisterCameraEngine(videoSource: IVideoSource)

    /**
     * Kept separate from addVideoSource because it takes IMiriRenPSVideoSource rather than
     * IVideoSource.
     */
    fun addMiriRenPSVideoSource(videoSource: IMiriRenPSVideoSource)
    fun removeMiriRenPSVideoSource(videoSource: IMiriRenPSVideoSource)

    /**
     * start and count are paging values passed as strings and default to "0" and "20"; the result
     * wraps one page of ContactResponse items.
     */
    fun searchContact(
        no: String,
        keyword: String,
        start: String = "0",
        count: String = "20"
    ): Observable<ApiResponse<ApiPagerResponse<ArrayList<ContactResponse>>>>

    /**
     * Each bind method delivers the bound ContactResponse on success, or an Exception on failure.
     */
    fun bindByPassword(
        user: String,
        password: String,
        success: ((ContactResponse) -> Unit),
        failure: ((Exception) -> Unit)
    );

    fun bindByToken(
        token: String,
        success: ((ContactResponse) -> Unit),
        failure: ((Exception) -> Unit)
    );

    fun bindByName(
        userID:String,
        userName: String,
        success: ((ContactResponse) -> Unit),
        failure: ((Exception) -> Unit)
    );

    fun setLocalVolume(volume: Int)

    /**
     * 调整铅笔与长按图片按钮 是否显示图片本地保存按钮
     */
    fun showImageSaveButton(show :Boolean = true)

    /**
     * 呼叫人员时，是否让选择周期
     */
    fun openScheduleConfig(open :Boolean= true)

    /**
     *给客户设置当前的经纬度信息
     */
    fun setLongitudeAndLatitude(longitude :String,latitude :String)

    /***
     * 给呼叫的用户，加一个"录制"一项
     */
    fun needRecord(open: Boolean = true)

    /**
     * Shows content to the callee side after time sniff rounds without an answer
     */
    fun setCalleeTip(content: String, time: Int)
}
