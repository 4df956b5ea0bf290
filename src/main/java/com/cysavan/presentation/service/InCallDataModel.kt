package com.cysavan.presentation.service

import android.os.Bundle
import com.miriren.common.enginer.LeiaBoxEngine
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.api.ICameraEngine
import com.cysavan.mediaengine.engines.CameraPlugin
import com.cysavan.presentation.Constants
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The call's media actions as CallingDataManager runs them outside a screen (the in-call screen's
 * InCallViewModel does the same for its own buttons): the call's intent data into the calling
 * state, the camera, screen sharing. Results go to the same bus keys the screens observe.
 */
internal class InCallDataModel {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** call_type, call_id_list, channelId and channelKey of the in-call screen's intent. */
    fun initBundleData(bundle: Bundle?) {
        bundle ?: return
        val state = MiriRenPS.callingState
        state.callType = bundle.getInt(Constants.INTENT_EXTRA_PARAM_CALL_TYPE, 0)
        bundle.getStringArrayList(Constants.INTENT_EXTRA_PARAM_CALL_ID_LIST)?.let { state.sCalledUserIds = it }
        bundle.getString("channelId")?.let { state.channelId = it }
        if (bundle.containsKey(Constants.INTENT_EXTRA_PARAM_CALL_CHANNEL_KEY)) {
            state.channelKey = bundle.getInt(Constants.INTENT_EXTRA_PARAM_CALL_CHANNEL_KEY)
        }
        initMediaEngineConfig(MiriRenPS.conferenceConfig.isCaller)
    }

    /** The quality level: the conference's resolution (0..2), else the one in the settings. */
    fun initMediaEngineConfig(isCaller: Boolean) {
        val callResolution = MiriRenPS.conferenceConfig.callResolution
        MiriRenPS.callingState.qualityLevel = if (callResolution in 0..2) callResolution
        else SettingShared.getCallResolution(LeiaBoxUtils.getContext())
        DebugUtils.logI("initMediaEngineConfig isCaller:$isCaller quality:${MiriRenPS.callingState.qualityLevel}", 1)
    }

    /** Sent to the call first when [needSend]; [engine] opened, or else the chosen camera. */
    fun openCamera(qualityLevel: Int, needSend: Boolean, needPermission: Boolean, engine: ICameraEngine? = null) {
        DebugUtils.logI("openCamera needSend:$needSend needPermission:$needPermission", 1)
        var retCode = 0
        if (needSend) {
            val session = LeiaBoxEngine.getInstance().callManager().curCallSession ?: return
            retCode = session.switchCamera(MiriRenPS.conferenceConfig.selfUserId, true)
        }
        if (retCode == 0) engine?.let { MediaEngineHolder.getInstance().openCamera(qualityLevel, it) } ?: MediaEngineHolder.getInstance().openCamera(qualityLevel)
        postState("camera_state", retCode, true)
    }

    fun restoreCamera(qualityLevel: Int, engine: ICameraEngine) {
        MediaEngineHolder.getInstance().openCamera(qualityLevel, engine)
        postState("camera_state", 0, true)
    }

    /** A USB camera registered at the head of the list is opened and, as auto preview does, sent to the call. */
    fun autoOpenF400Camera() = openCamera(MiriRenPS.callingState.qualityLevel, true, false, CameraPlugin.getInstance().cameraList[0])

    /** No USB camera: the device's own camera is opened and, as auto preview does, sent to the call. */
    fun autoOpenH100Camera() = openCamera(MiriRenPS.callingState.qualityLevel, true, false)

    fun switchScreenSharing(onOff: Boolean, id: String) {
        scope.launch {
            LeiaBoxEngine.getInstance().callManager().curCallSession?.switchScreenSharing(onOff, id)
        }
    }

    fun switchScreenSharingEngine(qualityLevel: Int, onOff: Boolean) {
        val session = LeiaBoxEngine.getInstance().callManager().curCallSession ?: return
        val retCode = session.switchCamera(MiriRenPS.conferenceConfig.selfUserId, onOff)
        if (retCode == 0) {
            if (onOff) MediaEngineHolder.getInstance().startScreenCapture(qualityLevel, CameraPlugin.getInstance().screenCapture)
            else MediaEngineHolder.getInstance().stopScreenCapture()
        }
        postState("screen_share_state", retCode, onOff)
    }

    fun onClear() {
        scope.cancel()
    }

    private fun postState(key: String, retCode: Int, isOpen: Boolean) {
        LiveDataBus.get(key).postValue(Bundle().apply {
            putInt("retCode", retCode)
            putBoolean("isOpen", isOpen)
        })
    }
}
