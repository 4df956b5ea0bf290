/*
 * Reacts to screen-sharing status broadcasts. Each callback shows a localized toast, then sets the
 * in-call model's sharing flag for the local user's id from the conference config. Error and
 * cancel also tell the manager to stop sharing before clearing the flag.
 */
package com.cysavan.presentation.service

import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.presentation.receiver.ScreenSharingBroadcastReceiver
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils

internal class ScreenSharingStatusListener(private val manager: CallingDataManager) :
    ScreenSharingBroadcastReceiver.OnScreenSharingStatusListener {
    override fun onStarted() {
        ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.label_start_screenshare))
        // If inCallDataModel is null, only the toast appears and no sharing state changes.
        manager.inCallDataModel?.switchScreenSharing(true, MiriRenPS.conferenceConfig.selfUserId)
    }

    override fun onError(err: Int) {
        ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.label_error_screenshare))
        // Called before the flag is cleared; onStopped does not make this call.
        manager.stopScreenSharing()
        manager.inCallDataModel?.switchScreenSharing(false, MiriRenPS.conferenceConfig.selfUserId)
    }

    override fun onStopped() {
        ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.label_stop_screenshare))
        manager.inCallDataModel?.switchScreenSharing(false, MiriRenPS.conferenceConfig.selfUserId)
    }

    override fun onCancelled() {
        ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.label_cancel_screenshare))
        manager.stopScreenSharing()
        manager.inCallDataModel?.switchScreenSharing(false, MiriRenPS.conferenceConfig.selfUserId)
    }
}
