/*
 * Backs the in-call screen by turning UI actions and incoming sync notifications into calls on the
 * call session, the media engine and network requests, and by reporting results back. Device
 * toggles report their outcome as a Bundle holding "retCode" and "isOpen", posted to a LiveDataBus
 * channel named by a string key. Most actions launch a coroutine that hands off to a matching work
 * routine, but camera and mic work runs in a fresh Main-dispatcher scope instead of
 * viewModelScope. Conference and invite requests are Rx subscriptions collected in one
 * CompositeDisposable and released in onCleared, with their results posted to two event LiveData.
 */
package com.cysavan.presentation.ui.viewmodel

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.Sync
import com.miriren.common.utils.XLog
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.manager.data.UpdateUiState
import com.cysavan.hileiaps.net.model.AddMemberResponse
import com.cysavan.hileiaps.net.model.MemberRes
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.requestObservable
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.api.ICameraEngine
import com.cysavan.mediaengine.engines.CameraPlugin
import com.cysavan.publiclib.entity.reqresult.CtrlResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.liveData.EventMutableLiveData

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class InCallViewModel : ViewModel(), LifecycleObserver {

    /**
     * Log tag taken from the runtime class, so a subclass logs under its own name.
     */
    val TAG = javaClass.simpleName

    /**
     * Filled by checkConferenceState: a success state carries the members, and a failure state
     * carries null data plus the error message.
     */
    private var memberListLiveData = EventMutableLiveData<UpdateUiState<ArrayList<MemberRes>>>()
    private var inviteMemberLiveData = EventMutableLiveData<UpdateUiState<AddMemberResponse>>()

    /**
     * Collects every Rx request subscription started here, so onCleared can dispose of them
     * together.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun onCleared() {

        super.onCleared()
        // Disposing stops the requests added here from delivering late results, so no member or
        // invite state is posted after the model is cleared.
        compositeDisposable.dispose()
    }

    /**
     * Each of these setters only posts the value to the channel with its key, so listeners must
     * use exactly the same key string to receive it.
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

    fun setScanLiveData(result: String) {
        LiveDataBus.get("scan_data").postValue(result)
    }

    fun setCtrlLiveData(ctrlResult: CtrlResult<String>) {
        LiveDataBus.get("ctrl_data").postValue(ctrlResult)
    }

    fun endCall() {
        // An empty session id means there is no call to hang up, so nothing is sent.
        if (MiriRenPS.conferenceConfig.mSessionId.isNotEmpty()) {
            DebugUtils.logI("endCall mSessionId:${MiriRenPS.conferenceConfig.mSessionId}", 1)
            LeiaBoxEngine.getInstance().callManager().hangup(MiriRenPS.conferenceConfig.mSessionId)
        }
    }

    fun inviteUsers(userIds: ArrayList<String>) {
        // userIds must hold at least one id, because the first one is read for this log line; all
        // ids then go to the session in a single invite call.
        DebugUtils.logI("邀请加入 inviteUser的第一个:${userIds[0]}", 1)
        LeiaBoxEngine.getInstance().callManager().invite(MiriRenPS.conferenceConfig.mSessionId, userIds.toTypedArray())
    }

    /**
     * The launch returns at once, so the caller gets no result; any outcome has to come from the
     * work routine itself.
     */
    fun sendFile(path: String) {
        viewModelScope.launch {
            sendFileWork(path)
        }
    }

    fun sendBoardImageFile(path: String) {
        viewModelScope.launch {
            sendBoardImageFileWork(path)
        }
    }

    fun syncMediaStates(activity: FragmentActivity, isOpenMic: Boolean, isOpenSpeaker: Boolean, isOpenCamera: Boolean) {
        // Mic and speaker are only switched on here, never off, and with needSend false the
        // speaker change stays local.
        if (isOpenMic) switchMic(activity, isOpenMic, false)
        if (isOpenSpeaker) switchSpeaker(isOpenSpeaker, false)
        // Uses callResolution when it is 0, 1 or 2; any other value, for example 5, falls back to
        // the stored setting.
        var quality = if (MiriRenPS.conferenceConfig.callResolution in 0..2) {
            MiriRenPS.conferenceConfig.callResolution
        } else SettingShared.getCallResolution(LeiaBoxUtils.getContext())
        // In auto-preview mode the camera is opened and sent even when isOpenCamera is false.
        if (MiriRenPSManager.EXTERNAL_CONFIG.autoPreviewMode) {
            openCamera(activity, quality, true)
        } else {
            if (isOpenCamera) openCamera(activity, quality, false)
        }
    }

    /**
     * 屏幕共享
     */
    fun switchScreenSharing(onOff: Boolean, id: String) {
        viewModelScope.launch {
            switchScreenSharingWork(onOff, id)
        }
    }

    fun switchScreenSharingEngine(qualityLevel: Int, onOff: Boolean) {
        // Does nothing without a current session. The session is told first, and capture starts or
        // stops only when it returns 0, but the status is posted with the returned code either way
        // so the UI can show a failure.
        val session = LeiaBoxUtils.getCallManager().curCallSession
        if (session != null) {
            if (onOff) {
                //屏幕共享打开
                val retCode = session.switchCamera(MiriRenPS.conferenceConfig.selfUserId, true)
                if (retCode == 0) {
                    MediaEngineHolder.getInstance().startScreenCapture(qualityLevel, CameraPlugin.getInstance().screenCapture)
                }
                val bundle = Bundle().apply {
                    putInt("retCode", retCode)
                    putBoolean("isOpen", true)
                }
                setScreenShareStatus(bundle)
            } else {
                //屏幕共享关闭
                val retCode = session.switchCamera(MiriRenPS.conferenceConfig.selfUserId, false)
                if (retCode == 0) {
                    MediaEngineHolder.getInstance().stopScreenCapture()
                }
                val bundle = Bundle().apply {
                    putInt("retCode", retCode)
                    putBoolean("isOpen", false)
                }
                setScreenShareStatus(bundle)
            }
        }
    }

    /**
     * 标注
     */
    fun switchMark(onOff: Boolean, id: String) {
        viewModelScope.launch {
            switchMarkWork(onOff, id)
        }
    }

    /**
     * slam标注
     */
    fun switchSlam(onOff: Boolean, id: String) {
        viewModelScope.launch {
            switchSlamWork(onOff, id)
        }
    }

    /**
     * 冻屏
     */
    fun switchFreeze(context: Context, onOff: Boolean, id: String) {
        viewModelScope.launch {
            switchFreezeWork(onOff, context, id)
        }
    }

    /**
     * 白板
     */
    fun switchBoard(onOff: Boolean) {
        viewModelScope.launch {
            switchBoardWork(onOff)
        }
    }

    /**
     * 同步回调方法
     */
    fun mark(markNotify: Sync.CSync.SyncMarkNotify) {
        viewModelScope.launch {
            markWork(markNotify)
        }
    }

    fun slamMark(slamMarkNotify: Sync.CSync.SlamMarkNotify) {
        viewModelScope.launch {
            slamMarkWork(slamMarkNotify)
        }
    }

    fun drawData(dataWebNotify: Sync.CSync.DrawDataWebNotify) {
        viewModelScope.launch {
            drawDataWork(dataWebNotify)
        }
    }

    /**
     * 橡皮擦
     */
    fun eraseData() {
        viewModelScope.launch {
            eraseDataWork()
        }
    }

    /**
     * 清除
     */
    fun clearData() {
        viewModelScope.launch {
            clearDataWork()
        }
    }

    /**
     * CameraEngine相关方法(media engine)
     */
    fun openCamera(activity: FragmentActivity, qualityLevel: Int, needSend: Boolean, needPermission: Boolean = true) {
        DebugUtils.logI("openCamera needSend:$needSend", 1)
        // This scope is not viewModelScope, so clearing the model does not cancel the work; the
        // view model is passed along to the work routine.
        CoroutineScope(Dispatchers.Main).launch {
            openCameraWork(needPermission, activity, needSend, qualityLevel, this@InCallViewModel)
        }
    }

    fun restoreCamera(activity: FragmentActivity, qualityLevel: Int, engine: ICameraEngine) {
        DebugUtils.logI("restoreCamera ", 1)
        CoroutineScope(Dispatchers.Main).launch {
            restoreCameraWork(activity, qualityLevel, engine, this@InCallViewModel)
        }
    }

    /**
     * Opens directly on the given engine, without the activity or permission step of the other
     * overload.
     */
    fun openCamera(qualityLevel: Int, engine: ICameraEngine) {
        DebugUtils.logI("openCamera ", 1)
        MediaEngineHolder.getInstance().openCamera(qualityLevel, engine)
    }

    fun closeCamera(activity: FragmentActivity) {
        CoroutineScope(Dispatchers.Main).launch {
            closeCameraWork(activity, this@InCallViewModel)
        }
    }

    fun reverseCamera(qualityLevel: Int) {
        MediaEngineHolder.getInstance().reverseCamera(qualityLevel)
    }

    /**
     * Returns null when the media engine has no camera engine, and handleZoom and handleFocus then
     * do nothing.
     */
    private fun getCameraEngine(): ICameraEngine? {
        return MediaEngineHolder.getInstance().cameraEngine
    }

    /**
     * 麦克风
     */
    fun switchMic(activity: FragmentActivity, onOff: Boolean, needSend: Boolean) {
        DebugUtils.logI("switchMic needSend:$needSend", 1)
        CoroutineScope(Dispatchers.Main).launch {
            switchMicWork(activity, needSend, onOff, this@InCallViewModel)
        }
    }

    /**
     * 扬声器
     */
    fun switchSpeaker(onOff: Boolean, needSend: Boolean) {
        DebugUtils.logI("switchSpeaker needSend:$needSend", 1)
        // With needSend, the session is asked first and the local speaker changes only on retCode
        // 0; with no session, no status is posted at all.
        if (needSend) {
            val selfUserId = LeiaBoxEngine.getInstance().accountManager().userInfo.userID
            val session = LeiaBoxEngine.getInstance().callManager().curCallSession
            if (session != null) {
                val retCode = session.switchSpeaker(selfUserId, onOff)
                if (retCode == 0) {
                    MediaEngineHolder.getInstance().mediaEngine.muteSpeaker(!onOff)
                }
                val bundle = Bundle().apply {
                    putInt("retCode", retCode)
                    putBoolean("isOpen", onOff)
                }
                setSpeakerStatus(bundle)
            }
        } else {
            // The local-only path makes no session call, so it always reports retCode 0.
            MediaEngineHolder.getInstance().mediaEngine.muteSpeaker(!onOff)
            val bundle = Bundle().apply {
                putInt("retCode", 0)
                putBoolean("isOpen", onOff)
            }
            setSpeakerStatus(bundle)
        }
    }

    /**
     * 同步相机的变焦
     */
    fun zoom(userId: String, ratio: Int): Int {
        var res = 0
        // runBlocking blocks the calling thread until zoomWork finishes on the Default dispatcher,
        // and res, starting at 0, is replaced by its result.
        res = runBlocking(Dispatchers.Default) {
            zoomWork(res, userId, ratio)
        }
        return res
    }

    /**
     * Returns 0 without a current session; otherwise it returns the session's focus result for the
     * given user and point.
     */
    fun focus(x: Int, y: Int, userId: String): Int {
        var res = 0
        val session = LeiaBoxEngine.getInstance().callManager().curCallSession
        if (session != null) {
            res = session.focus(userId, x, y)
        }
        return res
    }

    fun processCameraZoom(notify: Sync.CSync.CameraZoomNotify) {
        // Zoom is applied only when focusing is allowed in the current call state and the
        // notification is addressed to this user.
        if (MiriRenPS.callingState.isCanFocus &&
            notify.toUserId == MiriRenPS.conferenceConfig.selfUserId) {
            XLog.i(TAG, "handleZoom ratio = %s", notify.zoom)
            handleZoom(notify.zoom)
        }
    }

    fun handleZoom(ratio: Float) {
        XLog.i(TAG, "handleZoom ratio: $ratio")
        // The engine is read before launching, so the coroutine works on the engine that was
        // present at call time.
        getCameraEngine()?.let {
            viewModelScope.launch {
                handleZoomWork(it, ratio)
            }
        }
    }

    fun handleFocus(x: Int, y: Int, callback: ICameraEngine.FocusCallback) {
        XLog.i(TAG, "handleFocus x = %s; y = %s", x, y)
        getCameraEngine()?.let {
            viewModelScope.launch {
                handleFocusWork(it, x, y, callback)
            }
        }
    }

    fun getMyIndexInChannel(): Int {
        var myIndex = 0
        // Looks up the session by the stored session id, not through the current session.
        val session = LeiaBoxEngine.getInstance().callManager().getSessionById(MiriRenPS.conferenceConfig.mSessionId)
        if (session != null) {
            val myId = LeiaBoxEngine.getInstance().accountManager().userInfo.userID
            //按用户ID排序后取自己的位置
            myIndex = session.channelUserData.channelUserArrayList.map {
                it.userID
            }.sorted().indexOf(myId)
        }
        return myIndex
    }

    fun getSessionId(): String {
        return MiriRenPS.conferenceConfig.mSessionId
    }


    fun getMemberList(): EventMutableLiveData<UpdateUiState<ArrayList<MemberRes>>> = memberListLiveData


    fun checkConferenceState(conferenceId: String,employeeNo: String) {
        // The disposable is kept so that onCleared can stop the request. A null success result
        // posts nothing, while an error posts a failed state with the error's message.
        compositeDisposable.add(
            requestObservable({ checkConferenceStateWork(conferenceId, employeeNo) }, doOnSuc = {
                if (it != null) {
                    val updateUiState = UpdateUiState(true, it.conference.members)
                    memberListLiveData.postValue(updateUiState)
                }
            }, doOnError = {
                val updateUiState = UpdateUiState<ArrayList<MemberRes>>(false, null, it.errorMsg)
                memberListLiveData.postValue(updateUiState)
            })
        )
    }

    fun getInviteMemberResult() = inviteMemberLiveData



    fun inviteMembers(memberNos: String, stringMap: String) {
        // Follows the same pattern as checkConferenceState, but failure handling goes to
        // inviteMembersErrorWork instead of a direct post here.
        compositeDisposable.add(
            requestObservable({ inviteMembersWork(memberNos, stringMap) }, doOnSuc = {
                if (it != null) {
                    val updateUiState = UpdateUiState(true, it)
                    inviteMemberLiveData.postValue(updateUiState)
                }
            }, doOnError = {
                inviteMembersErrorWork(memberNos, this, it)
            })
        )
    }
}
