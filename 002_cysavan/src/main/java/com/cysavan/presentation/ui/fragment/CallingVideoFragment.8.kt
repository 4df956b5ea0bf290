package com.cysavan.presentation.ui.fragment

import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.data.SendFileEntity
import com.cysavan.hileiaps.net.model.AvatarEntity
import com.cysavan.hileiaps.net.model.MemberRes
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.presentation.service.CallingDataManager
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.widget.media.GraffitiLayout
import com.cysavan.presentation.ui.widget.media.PointerLayout
import com.cysavan.publiclib.entity.media.ActionResult
import com.cysavan.publiclib.entity.reqresult.CtrlResult
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.urlmanager.RetrofitUrlManager
import com.cysavan.publiclib.utils.GsonUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import java.io.File
import kotlinx.coroutines.launch

/**
 * Maps channel user events, control-mode changes and file-transfer statuses onto the call's video,
 * avatar, graffiti and pointer views, and posts board messages.
 */
open class CallingVideoFragment : BaseLazyFragment(){

    private var isAnimating: Boolean = false
    private var callingHandler: CallingHandler? = null

    private var mCurrentRemoveVideoUserId: String = ""

    private var isFileTransferInWhiteBoard = false

    fun joinChannelUser(info: EntityOuterClass.Entity.ChannelUserStateInfo, isJoin: Boolean) {
        // A user missing from mTotalCallList is ignored entirely: no avatar, no video view and no
        // message.
        val currentUser: MemberRes? =
            MiriRenPS.conferenceConfig.mTotalCallList.find { it.leiaID == info.userID }
        if(currentUser != null){
            // The local user is shown with the localized "me" string instead of the member name.
            val userName = if(info.isSelf) LeiaBoxUtils.getContext()
                .getString(R.string.user_name_me) else currentUser.memberName
            XLog.i(getTAG(), "JoinChannelUser:${userName}")
            getAudioUserAdapter().addAvatar(info, currentUser)
            reOrderUserList()
            if (info.isVideoOpen) {
                XLog.i(getTAG(), "JoinChannelUser addVideoView:" + currentUser.memberName)
                addVideoView(info)
            }
            // The join message needs both isJoin and a non-empty member name. It uses userName, so
            // for the local user it shows the "me" string.
            if (isJoin && currentUser.memberName.isNotEmpty()) {
                sendMessage(
                    null,
                    String.format(getString(R.string.board_message_user_join), userName),
                    0
                )
            }
        }
    }

    fun updateAdapter(avatarEntity: AvatarEntity) {
        getAudioUserAdapter().updateAvatar(avatarEntity)
    }


    fun updateChannelUser(info: EntityOuterClass.Entity.ChannelUserStateInfo) {
        XLog.i(getTAG(), "updateChannelUser")
        // The channel users are reloaded before the lookup. A user no longer in mTotalCallList has
        // their avatar removed rather than updated.
        reloadChannelUser()
        val userInfo = MiriRenPS.conferenceConfig.mTotalCallList.find { it.leiaID == info.userID }
        if (userInfo != null) {
            getAudioUserAdapter().updateAvatar(info, userInfo)
        } else {
            getAudioUserAdapter().removeAvatar(info)
        }
        reOrderUserList()
        updateVideoView(info)
        sendBoardMediaControlMessage(info)
    }

    fun quitChannelUser(info: EntityOuterClass.Entity.ChannelUserStateInfo, quitMemberName: String) {
        XLog.i(getTAG(), "quitChannelUser:$quitMemberName")
        getAudioUserAdapter().removeAvatar(info)
        reOrderUserList()
        removeVideoView(info)
        // No leave message is posted when the name is empty.
        if (quitMemberName.isNotEmpty()) {
            sendMessage(
                null,
                String.format(getString(R.string.board_message_user_leave), quitMemberName),
                0
            )
        }
    }
    private fun responseExitWhiteBoardMode() {
        // The control mode is reset to 0 before the whiteboard view is left.
        MiriRenPS.callingState.mControlMode = 0
        exitWhiteboardMode(true)
        resetHideMessageListTimer()
    }
    private fun responseEnterWhiteBoardMode(ctrlResult: CtrlResult<String>) {
        showProgressBar(false)
        stopHideMessageListTimer()
        enterWhiteboardMode()
        initGraffitiView(ctrlResult, 2)
        DebugUtils.logI("Draw path:", 1)
        // The saved board image is restored only when there are no stored strokes and no stored
        // board uri.
        if (CallingDataManager.instance.drawDataArray.isEmpty() && CallingDataManager.instance.whiteBoardUri == null) {
            // Nothing drawn yet: restore the board image saved on the last exit
            val channelPath = MiriRenPS.instance.getSDKFileDir() ?: ""
            val filepath = channelPath + File.separator + "last_exit_save_filename.jpg"
            val uri: Uri = FileProvider.getUriForFile(requireActivity(), LeiaBoxUtils.getContext().packageName + ".hileiaps.fileprovider", File(filepath))
            loadLatestBoardBitmap(uri)
        } else {
            // The else branch also runs when strokes exist but no board image uri is stored; in
            // that case only the strokes are recovered.
            CallingDataManager.instance.whiteBoardUri?.let {
                DebugUtils.logI("Draw path:" + CallingDataManager.instance.whiteBoardUri, 1)
                loadLatestBoardBitmap(it)
            }
            callingHandler?.let {
                // Saved strokes are recovered 200 ms later on callingHandler. If callingHandler is
                // null, the strokes are not restored.
                it.postDelayed({
                    requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)
                        ?.onRecover()
                }, 200)
            }
        }
    }
    private fun responseExitFreezeMode() {
        MiriRenPS.callingState.mControlMode = 0
        exitFreezeMode(true)
        resetHideMessageListTimer()
    }
    private fun responseEnterFreezeMode(ctrlResult: CtrlResult<String>) {
        showProgressBar(false)
        stopHideMessageListTimer()
        enterFreezeMode()
        getMViewModel().viewModelScope.launch {
        }
        HiGlideApp.with(requireActivity())
            .load(ctrlResult.data)
            .skipMemoryCache(true)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    initGraffitiView(ctrlResult, 1)
                    if (CallingDataManager.instance.drawDataArray.isNotEmpty()) {
                        callingHandler?.let {
                            it.postDelayed({
                                requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)
                                    ?.onRecover()
                            }, 200)
                        }
                    }
                    // Returning false leaves Glide's own handling in place, so the error drawable
                    // is still shown. The graffiti layer is set up in mode 1 even when the frame
                    // fails to load.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    initGraffitiView(ctrlResult, 1)
                    if (CallingDataManager.instance.drawDataArray.isNotEmpty()) {
                        callingHandler?.let {
                            it.postDelayed({
                                requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)
                                    ?.onRecover()
                            }, 200)
                        }
                    }
                    // Returning false lets Glide put the drawable into img_receive itself.
                    return false
                }
            })
            .error(R.drawable.default_img_failed)
            .into(requireView().findViewById<ImageView>(R.id.img_receive))
    }

    // mode 1 is the freeze-frame mode, any other value the whiteboard mode
    private fun initGraffitiView(ctrlResult: CtrlResult<String>, mode:Int) {
        // The drawing color comes from this user's index in the channel.
        val myIndex = getMViewModel().getMyIndexInChannel()
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)
            .setColorIndex(myIndex)
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)
            .setControllingParty(ctrlResult.isMyself)
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)
            .setCurrentMode(mode)
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)
            .initLayoutConfig()
        if (mode == 1) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_graffiti_layout)
                .setBackgroundColor(
                    ActivityCompat.getColor(
                        requireContext(),
                        R.color.empty_side_bg
                    )
                )
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_graffiti_layout)
                .setBackgroundColor(
                    ActivityCompat.getColor(
                        requireContext(),
                        R.color.white_board_bg
                    )
                )
        }
    }
    private fun responseExitMarkMode() {
        MiriRenPS.callingState.mControlMode = 0
        exitMarkMode(true)
        resetHideMessageListTimer()
        // After leaving mark mode, the fullscreen state is adjusted for the stored user id, if one
        // is set.
        if (mCurrentRemoveVideoUserId.isNotEmpty()) {
            adjustFullscreenState(mCurrentRemoveVideoUserId)
        }
    }
    private fun responseExitScreenSharingMode() {
        MiriRenPS.callingState.mControlMode = 0
        exitScreenSharingMode()
        resetHideMessageListTimer()
        if (mCurrentRemoveVideoUserId.isNotEmpty()) {
            adjustFullscreenState(mCurrentRemoveVideoUserId)
        }
    }
    private fun responseEnterScreenSharingMode(ctrlResult: CtrlResult<String>) {
        // The workbench exit animation is skipped if one is already running.
        if (!isAnimating) {
            workbenchExitAnimation()
        }
        stopHideMessageListTimer()
        enterScreenSharingMode(ctrlResult.isMyself)
    }

    private fun responseEnterMarkMode(ctrlResult: CtrlResult<String>) {
        // With an empty btCtrlId, mark mode is not entered and the progress bar and message timer
        // are left unchanged.
        if (ctrlResult.btCtrlId.isEmpty()) {
            return
        }
        showProgressBar(false)
        // The workbench exit animation is skipped if one is already running.
        if (!isAnimating) {
            workbenchExitAnimation()
        }
        stopHideMessageListTimer()
        enterFullScreen(ctrlResult.btCtrlId)
        enterMarkMode()
        initPointerView(ctrlResult)
    }
    private fun initPointerView(ctrlResult: CtrlResult<String>) {
        val myIndex = getMViewModel().getMyIndexInChannel()
        requireView().findViewById<PointerLayout>(R.id.rl_pointer)
            .setColorIndex(myIndex)
        requireView().findViewById<PointerLayout>(R.id.rl_pointer)
            .setControllingParty(ctrlResult.isMyself)
        requireView().findViewById<PointerLayout>(R.id.rl_pointer)
            .setBeCtrlUserId(getBeCtrlId())
    }

    fun progressChanged() {
        // The progress bar is shown only while a file transfer into the whiteboard is pending.
        if (isFileTransferInWhiteBoard) {
            showProgressBar(true)
        }
    }

    private fun insertBitmapToBoard(info: EntityOuterClass.Entity.ChannelMsgInfo) {
        // The bitmap is inserted only when mControlMode is 2 and info.type is 1; otherwise a sent
        // file never reaches the board.
        if (MiriRenPS.callingState.mControlMode == 2
            && info.type == 1
        ) {
            // Once this is cleared, progressChanged no longer shows the progress bar.
            isFileTransferInWhiteBoard = false
            val uri = FileProvider.getUriForFile(
                requireActivity(),
                LeiaBoxUtils.getContext().packageName + ".hileiaps.fileprovider",
                File(info.localPath)
            )
            // The file is saved before its uri is loaded onto the board.
            saveNewFile(info.localPath)
            loadLatestBoardBitmap(uri)
        }
    }

    fun processOperationResult(result: ActionResult) {
        showProgressBar(false)
        // ZOOM, FOCUS and REMOTE_CONTROL results post no board message. Every other type posts its
        // description with message type 2.
        if (result.type != ActionResult.ACTION_TYPE.ZOOM &&
            result.type != ActionResult.ACTION_TYPE.FOCUS &&
            result.type != ActionResult.ACTION_TYPE.REMOTE_CONTROL
        ) {
            sendMessage(null, result.description, 2)
        }
        // TRANSFER_HOST first posts its message and then hands over the host role.
        if (result.type == ActionResult.ACTION_TYPE.TRANSFER_HOST) {
            transferHost()
        }
    }

    fun processChannelMsgNotify(info: EntityOuterClass.Entity.ChannelMsgInfo) {
        DebugUtils.logI("processChannelMsgNotify status:" + info.status, 1)
        // Statuses 1 to 3 track a file this side sends, and 5 to 7 track a file it receives.
        // Status 4 only shows the progress bar, and any other status is ignored.
        when (info.status) {
            // sending
            1 -> {
                val message = String.format(
                    LeiaBoxUtils.getContext().getString(R.string.board_message_sending_file),
                    LeiaBoxUtils.getContext().getString(R.string.board_message_myself),
                    info.fileName
                )
                sendMessage(null, message, 0)
            }
            // sent
            2 -> {
                showProgressBar(false)
                val message = String.format(
                    LeiaBoxUtils.getContext().getString(R.string.board_message_send_success),
                    LeiaBoxUtils.getContext().getString(R.string.board_message_myself),
                    info.fileName
                )
                sendMessage(null, message, 0)
                DebugUtils.logI("sendFileEntity:"+info.url)
                val sendFileEntity = GsonUtils.fromJson(info.url, SendFileEntity::class.java)
                if (sendFileEntity != null) {
                    // drop(1) removes the first character of text before it is appended to the
                    // global domain, so a text of "/a.jpg" yields the domain followed by "a.jpg".
                    // If the JSON does not parse to an entity, no tag is provided, but the board
                    // insert below still runs.
                    provideTag(info.fileName, RetrofitUrlManager.getInstance().globalDomain + sendFileEntity.text.drop(1))
                }
                insertBitmapToBoard(info)
            }
            // sending failed
            3 -> {
                showProgressBar(false)
                val message = String.format(
                    LeiaBoxUtils.getContext().getString(R.string.board_message_send_failed),
                    LeiaBoxUtils.getContext().getString(R.string.board_message_myself),
                    info.fileName
                )
                sendMessage(null, message, 0)
            }
            4 -> showProgressBar(true)
            // receiving
            5 -> {
                val message = String.format(
                    LeiaBoxUtils.getContext().getString(R.string.board_message_receiving_file),
                    info.fileName
                )
                sendMessage(null, message, 0)
            }
            // received
            6 -> {
                showProgressBar(false)
                processReceivedFile(info)
            }
            // receiving failed
            7 -> {
                showProgressBar(false)
                val message = String.format(
                    LeiaBoxUtils.getContext().getString(R.string.board_message_receive_failed),
                    info.fileName
                )
                sendMessage(null, message, 0)
            }
        }
    }


}
