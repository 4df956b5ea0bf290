package com.cysavan.presentation.ui.fragment

import android.os.Build
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelMsgInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelUserData
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelUserStateInfo
import com.miriren.common.entity.proto.Sync.CSync.DrawDataArrayNotify
import com.miriren.common.entity.proto.Sync.CSync.DrawDataWebNotify
import com.miriren.common.entity.proto.Sync.CSync.SlamMarkNotify
import com.miriren.common.entity.proto.Sync.CSync.SyncMarkNotify
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.net.model.MeetingTagEntity
import com.cysavan.hileiaps.net.model.TagEntity
import com.cysavan.hileiaps.net.model.TargetEntity
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.MediaViewHolder
import com.cysavan.mediaengine.entity.MediaAudioVolumeInfo
import com.cysavan.mediaengine.entity.MediaView
import com.cysavan.presentation.ui.activity.CallingActivity
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.call.InCallView
import com.cysavan.presentation.ui.widget.media.GraffitiLayout
import com.cysavan.presentation.ui.widget.media.PointerLayout
import com.cysavan.presentation.utils.SurfaceViewGestureHelper
import com.cysavan.publiclib.entity.reqresult.CtrlResult
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.utils.FileUtils
import com.cysavan.publiclib.utils.GsonUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.SoundPlayUtil
import com.cysavan.publiclib.utils.SpKeyUtil
import com.cysavan.publiclib.utils.TimeUtils
import com.cysavan.publiclib.utils.image.ImageUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("DEPRECATION")
class CallingVideoFragment : BaseLazyFragment() {

    private var callingHandler: CallingHandler? = null
    private var isOpenLowAndHigh = false

    private var mCurModeCtrlResult: CtrlResult<String>? = null
    private fun provideTag(fileName: String, url: String? = null) {
        DebugUtils.logI("provideTag fileName:$fileName,url:$url")
        if (MiriRenPS.instance.hasFlag(64)) {
            var meetingTag: MeetingTagEntity
            val meetingContent = SpKeyUtil.getInstance().getMeetingContent()
            // Stored meeting content is reused only if it is non-empty and valid JSON. Otherwise a
            // new entity is built from the current conference.
            if (!ExtUtils.isNullString(meetingContent) && GsonUtils.isJSON(meetingContent)) {
                meetingTag =  GsonUtils.fromJson(meetingContent, MeetingTagEntity::class.java)
            } else {
                meetingTag = MeetingTagEntity(TargetEntity(MiriRenPS.conferenceConfig.currentConference.id.toString(), MiriRenPS.conferenceConfig.currentConference.creater, null, MiriRenPS.conferenceConfig.currentConference.startTime))
            }
            val clientTime =TimeUtils.getCurTimeString()
            // Tick is the interval between now and the conference start time.
            val tick = TimeUtils.getIntervalTime(clientTime,MiriRenPS.conferenceConfig.currentConference.startTime)
            var tagEntity: TagEntity?
            tagEntity = TagEntity(null,getString(R.string.send_file),fileName,
                MiriRenPS.currentNo, MiriRenPS.currentName, TimeUtils.getCurTimeString(),
                tick,if (ExtUtils.isNullString(url)) null else "{\"uri\":\"${url}\"}", MiriRenPS.sDKConfig.token)
            meetingTag.tags.add(tagEntity)
            // The whole entity is written back, so tags accumulate across calls until the stored
            // content is replaced.
            SpKeyUtil.getInstance().setMeetingContent(GsonUtils.toJson(meetingTag))
        }
    }

    // 设置远程视频流类型 大流；小流
    private fun setRemoteVideoStreamType() {
        if (!MiriRenPS.sDKConfig.remoteHighLowStream){
            return
        }
        // Stream types change only when isOpenLowAndHigh is set and at least one tile exists. A
        // single tile always gets type 0.
        if (isOpenLowAndHigh && gridVideoAdapter.itemCount >= 1){
            if (gridVideoAdapter.itemCount == 1){
                // Assumes the adapter holds ChannelUserStateInfo items. Any other item type throws
                // ClassCastException.
                val userId = (gridVideoAdapter.getUserInfoList()[0] as ChannelUserStateInfo).userID
                MediaEngineHolder.getInstance().mediaEngine?.setRemoteVideoStreamType(userId, 0)
            }else{
                //第一个全屏 或者小窗口展示 其他画面都是窗口展示
                if (!ExtUtils.isNullString(MediaViewHolder.getInstance().fullScreenId)) {
                    MediaEngineHolder.getInstance().mediaEngine?.setRemoteVideoStreamType(MediaViewHolder.getInstance().fullScreenId, 0)
                }
                gridVideoAdapter.getUserInfoList().forEach {
                    val it = it as ChannelUserStateInfo
                    // If fullScreenId is empty, no user equals it, so every tile gets type 1.
                    if (it.userID != MediaViewHolder.getInstance().fullScreenId) {
                        MediaEngineHolder.getInstance().mediaEngine?.setRemoteVideoStreamType(it.userID, 1)
                    }
                }
            }
        }
    }

    private fun saveNewFile(localPath: String) {
        val disposable = ImageUtils
            .observableSaveFile(
                MiriRenPS.instance.sDKFileDir,
                FileUtils.getFileName(localPath),
                localPath
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { path -> DebugUtils.logI("saveNewFile success:$path") },
                { receivedThrows -> XLog.e(TAG, receivedThrows.localizedMessage) })
             // The save is tied to the activity's disposables so it stops with the activity. This
             // throws if the fragment is detached or hosted by another activity.
             ExtUtils.addTo(disposable, (requireActivity() as CallingActivity).compositeDisposable)
    }

    private fun processReceivedFile(info: ChannelMsgInfo) {
        // Only types 1 and 2 are handled; other file types are ignored.
        when (info.type) {
            1 -> {
                insertBitmapToBoard(info)
            }
            2 -> {
                // The workbench badge is set only while the workspace panel is hidden.
                if (requireView().findViewById<LinearLayout>(R.id.rl_workspace).visibility == View.GONE) {
                    requireView().findViewById<InCallView>(R.id.in_call_view).getWorkbenchButton()?.setBackgroundResource(R.drawable.icon_workspace_msg)
                }
                DebugUtils.logI("processReceivedFile url:${info.url}")
                requireView().findViewById < HiAlphaImageButton >(R.id.btn_receiveFile).setBackgroundResource(R.drawable.icon_receivefile_msg)
                SoundPlayUtil.getInstance(LeiaBoxUtils.getContext()).playReceiveMsgSound()
                val message = String.format(
                    LeiaBoxUtils.getContext().getString(R.string.board_message_receive_success),
                    info.fileName
                )
                sendMessage(null, message, 0)
                val localPath = info.localPath
                saveNewFile(localPath)
            }else -> {

            }
        }
    }

    fun processMarkOperation(mark: SyncMarkNotify) {
        requireView().findViewById<PointerLayout>(R.id.rl_pointer).addPoint(mark)
    }

    fun addSlamMark(mark: SlamMarkNotify) {
        // 判断是否属于本地用户操作
        if (mark.beControlUserId == LeiaBoxEngine.getInstance().accountManager().userInfo.userID) {
            // Runs on the IO dispatcher in the view model's scope, so it is cancelled when the
            // view model is cleared, not when the fragment view is destroyed.
            mViewModel.viewModelScope.launch {
                withContext(Dispatchers.IO) {
                    addSlamMarkInBackground(this@CallingVideoFragment, mark)
                }
            }
        }
    }

    /**
     * 处理接收到的画笔数据
     */
    fun processDrawLiveData(drawData: DrawDataWebNotify) {
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti).onOnePath(drawData)
    }

    fun processClearDraw() {
        // 步骤如下：
        // 1.清除涂鸦
        // 2.判断是否处于只看冻屏的阶段，如果处于此应用，清除掉图片
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti).onRemoveAll()
        if (MiriRenPS.callingState.mControlMode == 2) {
            HiGlideApp.with(LeiaBoxUtils.getContext()).clear(requireView().findViewById<ImageView>(R.id.img_receive))
        }
    }

    fun processRevokeDraw(drawDataArray: DrawDataArrayNotify) {
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti).onRevoke(drawDataArray)
    }

    /**
     * 处理屏幕共享的消息
     */
    fun processScreenSharing(ctrlResult: CtrlResult<String>) {
        // Only the local user's own screen sharing toggles the stop button. Other users' sharing
        // leaves it unchanged.
        if (ctrlResult.type == 4 && ctrlResult.isMyself) {
            if (ctrlResult.status) {
                requireView().findViewById<TextView>(R.id.txt_stop_screensharing).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.txt_stop_screensharing).visibility = View.GONE
            }
        }
    }

    fun processCtrlLiveData(ctrlResult: CtrlResult<String>) {
        DebugUtils.logI("processCtrlLiveData:" + ctrlResult.type + ',' + ctrlResult.status, 1)
        // Only an active mode is kept here; any exit message clears it, whatever its type, even if
        // another mode was entered later. isShareScreenHandle reads this value.
        mCurModeCtrlResult = if (ctrlResult.status) ctrlResult else null
        when (ctrlResult.type) {
            0 -> {
                if (ctrlResult.status) {
                    responseEnterWhiteBoardMode(ctrlResult)
                } else {
                    responseExitWhiteBoardMode()
                }
                sendBoardCooperationMessage(ctrlResult, 2)
            }
            1 -> {
                if (ctrlResult.status) {
                    responseEnterMarkMode(ctrlResult)
                } else {
                    responseExitMarkMode()
                }
                sendBoardCooperationMessage(ctrlResult, 3)
            }
            2 -> {
                if (ctrlResult.status) {
                    responseEnterFreezeMode(ctrlResult)
                    XLog.i(TAG, "url %s", ctrlResult.data)
                } else {
                    responseExitFreezeMode()
                }
                sendBoardCooperationMessage(ctrlResult, 1)
            }
            3 -> {
                if (ctrlResult.status) {
                    responseEnterSlamMode(ctrlResult,true)
                } else {
                    responseExitSlamMode()
                }
                sendBoardCooperationMessage(ctrlResult, 4)
            }
            4 ->
            // 屏幕共享
                if (MiriRenPS.sDKConfig.needScreenShare) {
                    if (ctrlResult.status) {
                        responseEnterScreenSharingMode(ctrlResult)
                    } else {
                        responseExitScreenSharingMode()
                    }
                    sendBoardCooperationMessage(ctrlResult, 5)
                }
        }
    }

    fun onAudioVolumeIndication(speakers: List<MediaAudioVolumeInfo>) {
        for (audioVolumeInfo in speakers){
            for (audioUser in audioUserAdapter.mAudioUserList.withIndex()) {
                val mChannelUserStateInfo = audioUser.value as ChannelUserStateInfo
                if (mChannelUserStateInfo.userID.equals(audioVolumeInfo.uid.toString())) {
                    val msg = Message()
                    msg.what = 104
                    // Scales the engine volume from 0..255 to 0..100 with integer division, e.g.
                    // 128 * 100 / 255 = 50.
                    msg.arg1 = audioVolumeInfo.volume * 100 / 255
                    msg.arg2 = audioUser.index
                    // Volume updates jump ahead of queued messages, so when several match in one
                    // pass, the last one sent is handled first. If callingHandler is null, the
                    // update is dropped.
                    callingHandler?.sendMessageAtFrontOfQueue(msg)
                } else if (audioVolumeInfo.uid.toInt() == 0){
                    if (mChannelUserStateInfo.isSelf){
                        val msg = Message()
                        msg.what = 104
                        msg.arg1 = audioVolumeInfo.volume * 100 / 255
                        msg.arg2 = audioUser.index
                        callingHandler?.sendMessageAtFrontOfQueue(msg)
                    }
                }
            }
        }
    }

    fun addAllAvatar(channelUserData: ChannelUserData?) {
        // Null user data is ignored.
        channelUserData?.let {
            audioUserAdapter.addAllAvatar(
                channelUserData,
                MiriRenPS.conferenceConfig.mTotalCallList
            )
        }
    }

    /**
     * 当前是否 在共享桌面状态
     */
    internal fun isShareScreenHandle(userId: String): Boolean {
        if (null!= mCurModeCtrlResult){
            if (mCurModeCtrlResult!!.type == 4 && userId != MiriRenPS.conferenceConfig.selfUserId) {
                // True only for screen sharing (type 4) owned by a remote user, on API 24 or
                // higher.
                if (mCurModeCtrlResult!!.ownerId == userId && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return true
                }
            }
        }
        return false
    }

    private fun setSurfaceViewEvent(userId: String, mediaView: MediaView, isFullScreen: Boolean = true) {
        val renderView = mediaView.renderView
        val parentView = mediaView.parentView
        val surfaceViewGestureHelper = SurfaceViewGestureHelper(renderView, parentView, GestureEventListener(isFullScreen,this,userId,mediaView))
        // Each call replaces the listener, so the restore button resets only the most recently
        // created gesture helper.
        requireView().findViewById<TextView>(R.id.tv_restore_screen).setOnClickListener {
            // 还原画面的缩放和位移
            surfaceViewGestureHelper.reset()
            requireView().findViewById<TextView>(R.id.tv_restore_screen).visibility = View.GONE
        }
    }
}
