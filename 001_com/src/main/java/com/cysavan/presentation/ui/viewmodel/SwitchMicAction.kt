/*
 * Checks record-audio permission, then mutes or unmutes the microphone and reports a Bundle
 * holding "retCode" and "isOpen" to InCallViewModel.setMicStatus. A refused permission shows a
 * toast and ends the call. With needSend, the switch goes through the current call session first.
 */
package com.cysavan.presentation.ui.viewmodel

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.miriren.common.enginer.LeiaBoxEngine
import com.cysavan.miriren.R
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.presentation.utils.PermissionUtil
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.permissions.InlineRequestPermissionException
import com.cysavan.publiclib.utils.permissions.requestPermissionsForResult

internal class SwitchMicAction(private val activity: FragmentActivity,private val needSend:Boolean,  private val onOff:Boolean,private val viewModel:InCallViewModel) {

    suspend operator fun invoke() {
        try {
            // A refusal arrives as InlineRequestPermissionException, handled just below.
            requestPermissionsForResult(activity,*PermissionUtil.getRecordAudioPermission())

        } catch (e: InlineRequestPermissionException) {
            ToastUtils.show(
                LeiaBoxUtils.getContext().getString(R.string.label_audio_permission_refuse_hint)
            )

            viewModel.endCall()
            // Returning here keeps a refused permission from reaching any mic change.
            return
        }
        try {

            if(needSend){
                val selfUserId = LeiaBoxEngine.getInstance().accountManager().userInfo.userID
                val callSession = LeiaBoxEngine.getInstance().callManager().curCallSession
                if (callSession != null) {
                    val retCode= callSession.switchMic(selfUserId,onOff)
                    // Only retCode 0 mutes the local mic to match, e.g. onOff true gives
                    // muteMic(false); other codes are still reported.
                    if(retCode==0){
                        MediaEngineHolder.getInstance().mediaEngine.muteMic(!onOff)
                    }
                    val intent=Bundle()
                    intent.putInt("retCode",retCode)
                    intent.putBoolean("isOpen",onOff)
                    viewModel.setMicStatus(intent)
                }
                // Skips the local-only path below; with no session nothing is reported.
                return
            }
            // Without needSend the change is local only and is reported with retCode 0.
            MediaEngineHolder.getInstance().mediaEngine.muteMic(!onOff)
            val intent=Bundle()
            intent.putInt("retCode",0)
            intent.putBoolean("isOpen",onOff)
            viewModel.setMicStatus(intent)

        }catch (e: InlineRequestPermissionException) {
            ToastUtils.show(
                LeiaBoxUtils.getContext().getString(R.string.label_audio_permission_refuse_hint)
            )
            viewModel.endCall()
        }
    }
}
