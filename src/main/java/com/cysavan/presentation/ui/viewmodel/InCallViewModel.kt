/*
 * Turns in-call UI requests for camera, microphone, speaker, screen sharing, freeze, marks,
 * drawing, zoom and focus into calls on the current call session and the media engine, and reports
 * the outcomes through LiveDataBus channels and LiveData. The camera, microphone, speaker and
 * screen-share toggles share one pattern when sent to the session: ask the session to switch
 * state, apply the local media change only if it returns 0, then post a Bundle with "retCode" and
 * "isOpen" to the matching channel. Permission-gated paths run on a main-thread coroutine, and a
 * refused permission shows a toast and hangs up through endCall. Shared call state comes from
 * MiriRenPS.conferenceConfig, mainly mSessionId and selfUserId. Member lookup and invitation go
 * through requestObservable, and their subscriptions are kept in compositeDisposable until
 * onCleared disposes them.
 */
package com.cysavan.presentation.ui.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.Sync.CSync.CameraZoomNotify
import com.miriren.common.entity.proto.Sync.CSync.DrawDataWebNotify
import com.miriren.common.entity.proto.Sync.CSync.SlamMarkNotify
import com.miriren.common.entity.proto.Sync.CSync.SyncMarkNotify
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.manager.data.UpdateUiState
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.AddMemberResponse
import com.cysavan.hileiaps.net.model.MemberRes
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.requestObservable
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.api.ICameraEngine
import com.cysavan.mediaengine.engines.CameraPlugin
import com.cysavan.presentation.utils.PermissionUtil
import com.cysavan.publiclib.entity.reqresult.CtrlResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.Luban
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.image.ImageUtils
import com.cysavan.publiclib.utils.liveData.EventMutableLiveData
import com.cysavan.publiclib.utils.permissions.InlineRequestPermissionException
import com.cysavan.publiclib.utils.permissions.requestPermissionsForResult
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class InCallViewModel : ViewModel(), LifecycleObserver {
    /**
     * Built from the runtime class's simple name, so log lines carry the class name rather than a
     * fixed string.
     */
    val TAG = this.javaClass.simpleName
    /**
     * Private backing field for checkConferenceState results; memberList returns this same
     * instance, so observers see every post made here.
     */
    private val memberListLiveData = EventMutableLiveData<UpdateUiState<ArrayList<MemberRes>?>>()
    val memberList: EventMutableLiveData<UpdateUiState<ArrayList<MemberRes>?>>
        get() = memberListLiveData

    /**
     * Internal rather than private, so code elsewhere in the module can post invite results as
     * well as inviteMembers.
     */
    internal val inviteMemberLiveData = EventMutableLiveData<UpdateUiState<AddMemberResponse?>>()
    val inviteMemberResult: EventMutableLiveData<UpdateUiState<AddMemberResponse?>>
        get() = inviteMemberLiveData

    private val compositeDisposable =
        CompositeDisposable()//调用CompositeDisposable.add()和CompositeDisposable.addAll()等方法，把订阅加入订阅合集里

    /**
     * Both conference requests add their subscriptions to compositeDisposable, so disposing it
     * here stops their callbacks from posting after the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        //调用CompositeDisposable.remove()和CompositeDisposable.delete()可把已订阅事件取消订阅;CompositeDisposable.dispose()退订并清空包含的所有订阅
        compositeDisposable.dispose()
    }

    /**
     * Each status setter only publishes to a LiveDataBus channel named by a fixed key; observers
     * must use the same key, e.g. camera results from openCamera arrive on "camera_state".
     */
    fun setMicStatus(bundle: Bundle) {
        LiveDataBus.get("mic_state").postValue(bundle)
    }

    fun setCameraStatus(bundle: Bundle) {
        LiveDataBus.get("camera_state").postValue(bundle)
    }

    fun setSpeakerStatus(bundle: Bundle) {
        LiveDataBus.get("speaker_state").postValue(bundle)
    }

    fun setScreenShareStatus(bundle: Bundle) {
        LiveDataBus.get("screen_share_state").postValue(bundle)
    }

    /**
     * The scan and ctrl channels carry a String and a CtrlResult instead of the status Bundle used
     * by the media toggles.
     */
    fun setScanLiveData(result: String) {
        LiveDataBus.get("scan_data").postValue(result)
    }

    fun setCtrlLiveData(ctrlResult: CtrlResult<String>) {
        LiveDataBus.get("ctrl_data").postValue(ctrlResult)
    }


    /**
     * 结束通话
     */
    fun endCall() {
        // An empty session id means there is no call to end, so hangup is skipped.
        if (MiriRenPS.conferenceConfig.mSessionId.isNotEmpty()) {
            DebugUtils.logI("endCall mSessionId:${MiriRenPS.conferenceConfig.mSessionId}", 1)
            LeiaBoxEngine.instance.callManager()
                .hangup(MiriRenPS.conferenceConfig.mSessionId)
        }
    }

    /**
     * 根据用户id邀请用户
     * @param userIds
     */
    fun inviteUsers(userIds: ArrayList<String>) {
        // Indexing the first id happens before invite, so an empty list throws
        // IndexOutOfBoundsException and nothing is sent.
        DebugUtils.logI("邀请加入 inviteUser的第一个:${userIds[0]}", 1)
        // The ids are converted to an array and invited into the session named by
        // conferenceConfig.mSessionId.
        LeiaBoxEngine.instance.callManager().invite(MiriRenPS.conferenceConfig.mSessionId, userIds.toTypedArray())
    }


    /**
     * 发送文件
     * @param path
     */
    fun sendFile(path: String) {
        // Runs in viewModelScope, so the upload coroutine is cancelled when the ViewModel is
        // cleared.
        viewModelScope.launch {
            uploadFile(path)
        }
    }

    fun sendBoardImageFile(path: String) {
        viewModelScope.launch {
            uploadBoardImage(path)
        }
    }

    /**
     * 加入通话后同步媒体状态
     */
    fun syncMediaStates(activity: FragmentActivity, isOpenMic : Boolean, isOpenSpeaker : Boolean, isOpenCamera: Boolean) {
        // needSend is false here, so only the local mute state changes and the status is posted
        // with retCode 0. A false flag skips the call entirely rather than muting.
        if (isOpenMic) {
            switchMic(activity, isOpenMic, false)
        }
        if (isOpenSpeaker) {
            switchSpeaker(isOpenSpeaker, false)
        }
        val callResolution = MiriRenPS.conferenceConfig.callResolution
        // Only 0, 1 and 2 are taken from the conference config; any other value, e.g. 5 or -1,
        // falls back to the stored setting.
        val qualityLevel: Int = if (0 <= callResolution && callResolution < 3) {
            callResolution
        } else {
            SettingShared.getCallResolution(LeiaBoxUtils.context)
        }
        // autoPreviewMode opens the camera and sends the state to the session even when
        // isOpenCamera is false.
        if (MiriRenPSManager.EXTERNAL_CONFIG.autoPreviewMode) {
            this.openCamera(activity, qualityLevel, true)
        } else {
            if(isOpenCamera){
                openCamera(activity, qualityLevel, false)
            }
        }
    }

    /*********************** SendMessage  Start *****************************/

    /**
     * 打开/关闭共享屏幕
     * @param onOff
     */
    fun switchScreenSharing(onOff: Boolean, id: String){
        viewModelScope.launch {
            // The trailing () calls invoke on the newly built action object.
            SwitchScreenSharingAction(onOff, id)()
        }
    }

    fun switchScreenSharingEngine(qualityLevel: Int, onOff: Boolean){
        // With no current session nothing is switched and no status is posted.
        val callSession = LeiaBoxUtils.getCallManager().curCallSession
        if (callSession != null) {
            if (onOff) {
                val retCode: Int = callSession.switchCamera(MiriRenPS.conferenceConfig.selfUserId,true)
                // Screen capture starts only after the session accepts the switch with 0.
                if(retCode == 0) {
                    MediaEngineHolder.getInstance().startScreenCapture(qualityLevel, CameraPlugin.getInstance().screenCapture)
                }

                // The status is posted whatever retCode is, so observers can react to a refused
                // switch.
                val bundle = Bundle()
                bundle.putInt("retCode", retCode)
                bundle.putBoolean("isOpen", true)
                setScreenShareStatus(bundle)
            } else {
                val retCode = callSession.switchCamera(MiriRenPS.conferenceConfig.selfUserId,false)
                if(retCode == 0) {
                    MediaEngineHolder.getInstance().stopScreenCapture()
                }
                val bundle = Bundle()
                bundle.putInt("retCode", retCode)
                bundle.putBoolean("isOpen", false)
                setScreenShareStatus(bundle)
            }
        }
    }

    fun switchMark(onOff: Boolean, id: String){
        viewModelScope.launch {
            SwitchMarkAction(onOff, id)()
        }
    }

    fun switchSlam(onOff: Boolean, id: String){
        viewModelScope.launch {
            SwitchSlamSessionAction(onOff, id)()
        }
    }

    /**
     * 冻结/解冻冻结
     * @param context
     * @param onOff 是否冻结
     * @param id
     */
    fun switchFreeze(context: Context, onOff: Boolean, id: String){
        viewModelScope.launch {
            // Runs in viewModelScope and does its work on Dispatchers.IO inside freezeSession.
            freezeSession(onOff, context, id)
        }
    }

    private suspend fun freezeSession(onOff: Boolean, context: Context, id: String){
        withContext(Dispatchers.IO) {
            val callSession = LeiaBoxEngine.instance.callManager().curCallSession
            if(callSession != null){
                if(onOff) {
                    // Freezing goes through the snapshot callback, so switchFreeze is called only
                    // after the frame has been saved.
                    MediaEngineHolder.getInstance()
                        .snapshot(context, id) { bmp: Bitmap? ->
                            val savePath =
                                LeiaBoxEngine.instance.settingManager()
                                    .getPhotoDir() + System.currentTimeMillis() + "snapshot.jpg"
                            // savePath joins the photo dir, the millisecond timestamp and
                            // "snapshot.jpg" with no separator, e.g. dir "/p/" at 123 ms gives
                            // "/p/123snapshot.jpg".
                            val saveFile = File(savePath)
                            ImageUtils.saveImageToExternal(context, bmp, true, saveFile)
                            Luban.with(context).get(saveFile.absolutePath)
                            // The session receives the same path the image was saved to.
                            callSession.switchFreeze(onOff, savePath)
                        }
                }else{
                    // Unfreezing needs no image, so an empty path is passed.
                    callSession.switchFreeze(onOff, "")
                }
            }
        }
    }

    fun switchBoard(onOff: Boolean){
        viewModelScope.launch {
            toggleBoard(onOff)
        }
    }

    /**
     * mark, slamMark and drawData each run on Dispatchers.IO, and the notify is dropped without
     * error when there is no current session.
     */
    fun mark(markNotify: SyncMarkNotify) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val callSession = LeiaBoxEngine.instance.callManager().curCallSession
                callSession?.point(markNotify)
            }
        }
    }

    fun slamMark(slamMarkNotify: SlamMarkNotify){
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val callSession = LeiaBoxEngine.instance.callManager().curCallSession
                callSession?.addSlamMark(slamMarkNotify)
            }
        }
    }

    fun drawData(dataWebNotify: DrawDataWebNotify){
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val callSession = LeiaBoxEngine.instance.callManager().curCallSession
                callSession?.draw(dataWebNotify)
            }
        }
    }

    fun eraseData(){
        viewModelScope.launch {
            eraseBoardData()
        }
    }

    fun clearData(){
        viewModelScope.launch {
            clearBoardData()
        }

    }

    /**
     * needSend chooses between switching through the session first and opening locally only;
     * needPermission defaults to true, so callers skip the request only by passing false.
     */
    fun openCamera(activity: FragmentActivity, qualityLevel: Int, needSend: Boolean,  needPermission : Boolean = true) {

        DebugUtils.logI("openCamera needSend:${needSend}", 1)
        // A new main-thread scope rather than viewModelScope, so this coroutine is not cancelled
        // by onCleared.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                if(needPermission) {
                    // Suspends until the user answers; a refusal arrives as
                    // InlineRequestPermissionException in the catch below.
                    activity.requestPermissionsForResult(PermissionUtil.cameraPermission)
                }
                
                if (needSend) {
                    val callSession = LeiaBoxEngine.instance.callManager().curCallSession
                    if (callSession != null) {
                        val retCode = callSession.switchCamera(MiriRenPS.conferenceConfig.selfUserId,true)
                        // The camera opens locally only when the session accepts with 0, but the
                        // status below is posted with the real retCode either way.
                        if(retCode == 0) {
                            MediaEngineHolder.getInstance()
                                .openCamera(qualityLevel)
                        }
                        val bundle = Bundle()
                        bundle.putInt("retCode",retCode)
                        bundle.putBoolean("isOpen", true)
                        setCameraStatus(bundle)
                    }
                } else {
                    // The local-only path never asks the session, so the status always reports
                    // retCode 0.
                    MediaEngineHolder.getInstance()
                        .openCamera(qualityLevel)
                    val bundle = Bundle()
                    bundle.putInt("retCode",0)
                    bundle.putBoolean("isOpen", true)
                    setCameraStatus(bundle)
                }
            } catch (e: InlineRequestPermissionException) {
                ToastUtils.show(LeiaBoxUtils.context.getString(R.string.label_camera_permission_refuse_hint))
                endCall()
            }catch (e: CancellationException){
                ToastUtils.show(LeiaBoxUtils.context.getString(R.string.label_camera_permission_refuse_hint))
                endCall()
            }
        }
    }

    /**
     * open camera with the given camera engine
     * @param engine ICameraEngine
     */
    fun restoreCamera(activity: FragmentActivity, qualityLevel: Int, engine: ICameraEngine) {

        DebugUtils.logI("restoreCamera ", 1)
        // Always requests permission, then opens the given engine and posts retCode 0 without
        // switching state in the session.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                activity.requestPermissionsForResult(PermissionUtil.cameraPermission)
                MediaEngineHolder.getInstance().openCamera(qualityLevel, engine)
                val bundle = Bundle()
                bundle.putInt("retCode",0)
                bundle.putBoolean("isOpen", true)
                setCameraStatus(bundle)
            } catch (e: InlineRequestPermissionException) {
                ToastUtils.show(LeiaBoxUtils.context.getString(R.string.label_camera_permission_refuse_hint))
                endCall()
            }catch (e: CancellationException){
                ToastUtils.show(LeiaBoxUtils.context.getString(R.string.label_camera_permission_refuse_hint))
                endCall()
            }
        }
    }

    /**
     * No permission request, session call or status post; the camera is opened with the given
     * engine only.
     */
    fun openCamera(qualityLevel: Int, engine: ICameraEngine) {

        DebugUtils.logI("openCamera ", 1)
        MediaEngineHolder.getInstance().openCamera(qualityLevel, engine)
    }


    fun closeCamera(activity: FragmentActivity) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // Camera permission is requested even for closing, so a refusal ends the call here
                // too.
                activity.requestPermissionsForResult(PermissionUtil.cameraPermission)
                // This path takes the user id from accountManager, while openCamera uses
                // conferenceConfig.selfUserId.
                val selfUserId = LeiaBoxEngine.instance.accountManager().userInfo.userID
                val callSession = LeiaBoxEngine.instance.callManager().curCallSession
                if (callSession != null) {
                    val retCode = callSession.switchCamera(selfUserId,false)
                    if (retCode == 0) {
                        MediaEngineHolder.getInstance().closeCamera()
                    }
                    val bundle = Bundle()
                    bundle.putInt("retCode", retCode)
                    bundle.putBoolean("isOpen", false)
                    setCameraStatus(bundle)
                }
            } catch (e: InlineRequestPermissionException) {
                ToastUtils.show(LeiaBoxUtils.context.getString(R.string.label_camera_permission_refuse_hint))
                endCall()
            }
        }
    }

    /**
     * Passes straight to the media engine with no session call or status post.
     */
    fun reverseCamera(qualityLevel: Int) {
        MediaEngineHolder.getInstance().reverseCamera(qualityLevel)
    }

    fun switchMic(activity: FragmentActivity, onOff: Boolean, needSend: Boolean) {
        DebugUtils.logI("switchMic needSend:${needSend}", 1)
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // Microphone toggling needs record-audio permission first; a refusal ends the
                // call.
                activity.requestPermissionsForResult(PermissionUtil.recordAudioPermission)
                if (needSend) {
                    val selfUserId = LeiaBoxEngine.instance.accountManager().userInfo.userID
                    val callSession = LeiaBoxEngine.instance.callManager().curCallSession
                    if (callSession != null) {
                        val retCode = callSession.switchMic(selfUserId,onOff)
                        if (retCode == 0) {
                            // muteMic takes the inverse of onOff, e.g. onOff true gives
                            // muteMic(false), which leaves the mic live.
                            MediaEngineHolder.getInstance().getMediaEngine().muteMic(!onOff)
                        }
                        val bundle = Bundle()
                        bundle.putInt("retCode", retCode)
                        bundle.putBoolean("isOpen", onOff)
                        setMicStatus(bundle)
                    }
                } else {
                    MediaEngineHolder.getInstance().getMediaEngine().muteMic(!onOff)
                    val bundle = Bundle()
                    bundle.putInt("retCode",0)
                    bundle.putBoolean("isOpen", onOff)
                    setMicStatus(bundle)
                }
            } catch (e: InlineRequestPermissionException) {
                ToastUtils.show(LeiaBoxUtils.context.getString(R.string.label_audio_permission_refuse_hint))
                endCall()
            }
        }
    }

    /**
     * No permission and no coroutine, so this runs on the caller's thread right away.
     */
    fun switchSpeaker(onOff: Boolean, needSend: Boolean) {

         DebugUtils.logI("switchSpeaker needSend:${needSend}", 1)
        if (needSend) {
            val selfUserId = LeiaBoxEngine.instance.accountManager().userInfo.userID
            val callSession = LeiaBoxEngine.instance.callManager().curCallSession
            if (callSession != null) {
                val retCode = callSession.switchSpeaker(selfUserId,onOff)
                if(retCode == 0) {
                    MediaEngineHolder.getInstance().getMediaEngine().muteSpeaker(!onOff)
                }
                val bundle = Bundle()
                bundle.putInt("retCode",retCode)
                bundle.putBoolean("isOpen", onOff)
                setSpeakerStatus(bundle)
            }
        } else {
            MediaEngineHolder.getInstance().getMediaEngine().muteSpeaker(!onOff)
            val bundle = Bundle()
            bundle.putInt("retCode",0)
            bundle.putBoolean("isOpen", onOff)
            setSpeakerStatus(bundle)
        }
    }

    fun zoom(
        userId: String,
        ratio: Int,
    ): Int {
        // IntRef holds the value so the coroutine lambda can write it.
        val res = Ref.IntRef()
        // runBlocking blocks the calling thread until zoomCamera returns on Dispatchers.Default.
        runBlocking(Dispatchers.Default) {
            res.element = zoomCamera(userId, ratio)
        }
        // The result is read after zoomCamera has finished on Dispatchers.Default.
        return res.element
    }

    fun focus(
        x: Int,
        y: Int,
        userId: String,
    ): Int {
        // Returns 0 when there is no session, the same value a session may also return.
        var res = 0
        val callSession = LeiaBoxEngine.instance.callManager().curCallSession
        if (callSession != null) {
            res = callSession.focus(userId, x, y)
        }
        return res
    }


    fun getSessionId():String {
        return MiriRenPS.conferenceConfig.mSessionId
    }

    /**
     * Read fresh from MediaEngineHolder on each access and may be null.
     */
    private val cameraEngine: ICameraEngine?
        get() = MediaEngineHolder.getInstance().cameraEngine
    /**
     * 处理远程双指缩放
     * @param notify CameraZoomNotify
     */
    fun processCameraZoom(notify: CameraZoomNotify) {
        // Remote zoom is applied only when focusing is allowed and the notify targets this user;
        // the integer zoom is passed on as a Float.
        if (MiriRenPS.callingState.isCanFocus && notify.toUserId == MiriRenPS.conferenceConfig.selfUserId) {
            XLog.i(TAG, "handleZoom ratio = %s", notify.zoom)
            handleZoom(notify.zoom.toFloat())
        }
    }

    /**
     * 处理缩放
     * @param ratio Float
     */
    fun handleZoom(ratio: Float) {
        XLog.i(TAG, "handleZoom ratio: $ratio")
        // Nothing happens when there is no camera engine; this@run hands the non-null engine to
        // applyZoom.
        cameraEngine?.run {
            viewModelScope.launch {
                applyZoom(this@run, ratio)
            }
        }
    }

    /**
     * 处理聚焦
     * @param x Int
     * @param y Int
     */
    fun handleFocus(
        x: Int,
        y: Int,
        callback: ICameraEngine.FocusCallback,
    ) {
        XLog.i(TAG, "handleFocus x = %s; y = %s", x, y)
        // As with zoom, a null camera engine means no focus and the callback is never called.
        cameraEngine?.run {
            viewModelScope.launch {
                applyFocus(this@run, x, y, callback)
            }
        }
    }

    /**
     * 获取自己在通道的位置
     * @return
     */
    fun getMyIndexInChannel(): Int {
        // Stays 0 when the session lookup returns null.
        var myIndex = 0
        // Get session info
        LeiaBoxEngine.instance.callManager()
            .getSessionById(MiriRenPS.conferenceConfig.mSessionId)?.apply {
                val myId = LeiaBoxEngine.instance.accountManager().userInfo.userID
                myIndex =
                    channelUserData.channelUserArrayList.map { it.userID }.sorted().indexOf(myId)

            }
        return myIndex
    }
/**********************************主持人模式*************************************/
    /**
     *  主持人点击会议，请求获取会议成员json
     *  @param conferenceId
     */

    fun checkConferenceState(conferenceId: String, employeeNo: String) {
        // The request, success and error lambdas go to requestObservable, and the returned
        // subscription is added to compositeDisposable.
        compositeDisposable.add(requestObservable({
            CheckConferenceStateRequest(conferenceId, employeeNo)()
        }, {
            // A null success result posts nothing, so observers see no update.
            if (it != null) {
                memberListLiveData.postValue(UpdateUiState(isSuccess = true, data = it.conference.members))
            }
        }, {
            // Failures post isSuccess false with the error message and no data.
            memberListLiveData.postValue(UpdateUiState(isSuccess = false, errorMSg = it.errorMsg))
        }))
    }

    /**
     * 邀请成员加入会议
     * @param memberNos
     * @param stringMap
     */
    fun inviteMembers(memberNos: String, stringMap: String) {
        compositeDisposable.add(requestObservable({
            // The conference id and the current user's no are read from MiriRenPS at call time,
            // not passed in by the caller.
            apiService.inviteMembers(
                MiriRenPS.conferenceConfig.currentConference.id.toString(),
                MiriRenPS.sdkConfig.currentInfo.no,
                memberNos,
                stringMap
            )
        }, {
            // A null response posts nothing; errors are handled by InviteMembersErrorCallback,
            // which receives memberNos and this ViewModel.
            if (it != null) {
                inviteMemberLiveData.postValue(UpdateUiState(isSuccess = true, data = it))
            }
        }, InviteMembersErrorCallback(memberNos, this@InCallViewModel)))
    }
}
