package com.cysavan.presentation.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.Enums
import com.miriren.common.utils.XLog
import com.cysavan.easyphotos.models.album.entity.Photo
import com.cysavan.miriren.R
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.widget.media.GraffitiLayout
import com.cysavan.presentation.ui.widget.media.SlamLayout
import com.cysavan.presentation.utils.SurfaceViewGestureHelper
import com.cysavan.publiclib.event.CysavanEvent
import com.cysavan.publiclib.event.entity.PictureSaveEvent
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.FileUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.Luban
import java.io.File
import java.io.FileNotFoundException
import java.lang.ref.WeakReference

class CallingVideoFragment : BaseLazyFragment() {
    private val bundle = Bundle()
    private var clickCount = 0
    private var callingHandler: CallingHandler? = null
    @Volatile
    private var exitAnimationFlag = false
    @Volatile
    private var enterAnimationFlag = false
    private var isRemoteControlFlashlight = false

    companion object {
        fun newInstance(): CallingVideoFragment {
            return CallingVideoFragment()
        }
    }

    /**
     * Holds the fragment weakly so queued messages don't keep it alive; once it is collected,
     * pending messages are dropped.
     */
    private class CallingHandler(videoFragment: CallingVideoFragment) : Handler(Looper.getMainLooper()) {
        private val mActivity: WeakReference<CallingVideoFragment>

        init {
            mActivity = WeakReference(videoFragment)
        }

        override fun handleMessage(msg: Message) {
            val fragment = mActivity.get()
            if (fragment != null) {
                when (msg.what) {
                    103 -> fragment.readyHideMessageList()
                    // The activity is checked first so a late volume message doesn't update
                    // adapters while the screen is closing.
                    104 -> if (!fragment.requireActivity().isFinishing) {
                        val bundle = Bundle()
                        bundle.putInt("volumeProgress", msg.arg1)
                        fragment.refreshFullscreenVolumeCallback(msg.arg1)
                        fragment.audioUserAdapter.notifyItemChanged(msg.arg2, bundle)
                        fragment.gridVideoAdapter.notifyItemChanged(msg.arg2, bundle)
                    }
                    122 -> {
                        // A single tap within the delay toggles the floating controls
                        if (fragment.clickCount == 1) {
                            fragment.toggleFloatCtrlView(false)
                        }
                        fragment.clickCount = 0
                    }
                    102 -> fragment.processSendMessage(msg)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        DebugUtils.logI("$TAG onActivityResult:$requestCode,$resultCode", 1)
        when (requestCode) {
            444 -> if (resultCode == Activity.RESULT_OK) {
                val filePath = data?.getStringExtra("path")
                XLog.i(TAG, "filePath: %s", filePath)
                filePath?.let {
                    mViewModel.sendFile(it)
                }
            }
            666 -> if (resultCode == Activity.RESULT_OK) {
                // Only the first selected photo is used.
                val resultPhotoList = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                if (resultPhotoList != null) {
                    XLog.i(TAG, "imgPath: %s", resultPhotoList[0].uri)
                    if (resultPhotoList[0].uri != null) {
                        val photoFile = FileUtils.uriToFile(resultPhotoList[0].uri, requireContext())
                        if (photoFile != null) {
                            // arg1 carries the volume level and arg2 the adapter position; the
                            // bundle is a partial-update payload, so only that row rebinds instead
                            // of the whole item.
                            val comFile = Luban.with(requireContext()).get(photoFile.absolutePath).absolutePath
                            sendBoardImageFile(comFile)
                        }
                    }
                }
            }
            667 -> if (resultCode == Activity.RESULT_OK) {
                val resultPhotoList = data?.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                if (resultPhotoList != null) {
                    XLog.i(TAG, "slam select imgPath: %s", resultPhotoList[0].uri)
                    if (resultPhotoList[0].uri != null) {
                        val photoFile = FileUtils.uriToFile(resultPhotoList[0].uri, requireContext())
                        if (photoFile != null) {
                            requireView().findViewById<SlamLayout>(R.id.rl_slam).setImageFile(photoFile.absolutePath)
                            XLog.i(TAG, "slam select imgPath: %s", photoFile.absolutePath)
                        }
                    }
                }
            }
        }
    }

    fun clearVideo() {
        gridVideoAdapter.removeAllVideoView()
    }

    private fun onRegisterTouch(event: MotionEvent?): Boolean {
        // Each press adds to the count and queues one message 122 after 400 ms. Two presses give
        // count 2, so the first message resets it to 0 and the second sees 0; neither toggles.
        if (event?.action == MotionEvent.ACTION_DOWN) {
            clickCount++
            callingHandler?.sendEmptyMessageDelayed(122, 400L)
        }
        // Returning false leaves the touch unconsumed, so normal view handling still runs.
        return false
    }

    private fun onHideFloatCtrlRunnable() {
        hideFloatCtrlView()
    }

    private fun onCaptureNameReady(it: Bitmap,t:String): Boolean {
        // An empty name ends the save here: the bitmap is freed, the toolbar comes back and a
        // failure toast shows. The return value tells the caller whether to go on.
        if (TextUtils.isEmpty(t)) {
            if (!it.isRecycled) {
                it.recycle()
            }
            requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)?.showToolbar()
            ToastUtils.show(R.string.label_save_file_failed)
        }
        return !TextUtils.isEmpty(t)
    }

    private fun onCapturePathToFile(t:String):File{
        return File(t)
    }

    private fun onCaptureFileSaved(it: Bitmap, t:File) {
        // The bitmap is recycled before the event is posted; the event carries only the file path.
        if (!it.isRecycled) {
            it.recycle()
        }
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)?.showToolbar()
        CysavanEvent.get().post(PictureSaveEvent(t.absolutePath, 0))
        ToastUtils.show(R.string.label_save_file_success)
    }

    private fun onCaptureError(t:Throwable) {
        // The toolbar is restored on every error, but the failure toast shows only for
        // FileNotFoundException.
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)?.showToolbar()
        if (t is FileNotFoundException) {
            ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.label_save_file_failed))
        }
    }



    /**
     * Same as the manual capture check but silent: an empty name shows no toast.
     */
    private fun onAutoCaptureNameReady(bitmap: Bitmap, t: String): Boolean {
        if (TextUtils.isEmpty(t)) {
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
            requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)?.showToolbar()
        }
        return !TextUtils.isEmpty(t)
    }
    private fun onAutoCapturePathToFile(t:String):File{
        return File(t)
    }
    private fun onAutoCaptureFileSaved(bitmap: Bitmap, t: File) {
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
        // After an automatic save the drawing is cleared, and the error path clears it too.
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)?.showToolbar()
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti).clearData()
    }

    private fun onAutoCaptureError(it: Throwable) {
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)?.showToolbar()
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti).clearData()
        if (it is FileNotFoundException) {
            ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.label_save_file_failed))
        }
    }

    /**
     * Clears the flag before hiding so a new exit animation can start once this one ends.
     */
    private fun onExitAnimationEnd(it: View?) {
        exitAnimationFlag = false
        it?.visibility = View.GONE
        it?.clearAnimation()
    }

    private fun onEnterAnimationEnd(it: View?) {
        enterAnimationFlag = false
        it?.clearAnimation()
    }

    private fun onWhiteBoardRecover() {
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti)?.onRecover()
    }

    private fun onNewPathReceived(t: String?) {
        DebugUtils.logI("received new path:$t", 1)
    }

    private fun onNewFileError(receivedThrows:Throwable) {
        Log.e(TAG, "received File Error:" + receivedThrows.localizedMessage)
    }

    private fun onRemoteControlItemClick(it: Enums.RemoteControlType?, info: EntityOuterClass.Entity.ChannelUserStateInfo){
        XLog.d(TAG, "RemoteControlDialog onItemClick : %s", it)

        when (it) {
            Enums.RemoteControlType.RCFlashLight -> {
                // Flashlight and camera commands need the remote video open; otherwise only a hint
                // shows.
                if (info.isVideoOpen) {
                    // The flashlight state flips locally before the command is sent, and the new
                    // state is what gets sent.
                    isRemoteControlFlashlight = !isRemoteControlFlashlight
                    showError(String.format(LeiaBoxUtils.getContext().getString(R.string.label_remote_switchflashlight),
                            info.userName))
                    // With no current call session the command is skipped, though the message has
                    // already shown.
                    LeiaBoxEngine.getInstance().callManager().curCallSession
                            ?.switchLight(info.userID, isRemoteControlFlashlight)
                } else {
                    showError(String.format(
                            LeiaBoxUtils.getContext().getString(R.string.label_remote_control_hint), info.userName))
                }
            }
            Enums.RemoteControlType.RCCamera -> {
                if (info.isVideoOpen) {
                    showError(String.format(LeiaBoxUtils.getContext().getString(R.string.label_remote_switchcamera),
                            info.userName))
                    LeiaBoxEngine.getInstance().callManager().curCallSession
                            ?.switchRemoteCamera(info.userID)
                } else {
                    showError(String.format(
                            LeiaBoxUtils.getContext().getString(R.string.label_remote_control_hint), info.userName))
                }
            }
            // Hang-up doesn't depend on the remote video state.
            Enums.RemoteControlType.RCHangUp -> {
                showError(String.format(LeiaBoxUtils.getContext().getString(R.string.label_remote_endcall),
                        info.userName))
                LeiaBoxEngine.getInstance().callManager().curCallSession
                        ?.hangup(info.userID)
            }
            else -> {
            }
        }
    }

    private fun onSurfaceViewEvent(surfaceViewGestureHelper:SurfaceViewGestureHelper,view:View?){
        val clFullScreen = requireView().findViewById<ConstraintLayout>(R.id.cl_full_screen)
        // In full screen only the given helper is reset; otherwise every grid view whose tag is a
        // gesture helper is reset.
        if (clFullScreen.visibility == View.VISIBLE) {
            surfaceViewGestureHelper.reset()
        } else {
            gridVideoAdapter.data.forEach {
                (it.videoView.tag as? SurfaceViewGestureHelper)?.reset()
            }
        }
        // The restore button is hidden either way, since the zoom has been reset.
        requireView().findViewById<TextView>(R.id.tv_restore_screen).visibility = View.GONE
    }

}
