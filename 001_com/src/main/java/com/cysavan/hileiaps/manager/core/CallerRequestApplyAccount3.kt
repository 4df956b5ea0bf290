/*
 * Handles a failed account-apply request for an outgoing call and, once past the state guard,
 * always moves the call state to CallerConferenceEnd. The hangup flag on the conference config
 * picks the path. With no pending hangup, it sends the user-facing error, cancel event, failure
 * message and network report. With a pending hangup, it only clears the flag, so nothing is
 * reported.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils

internal object CallerRequestApplyAccount3 : Function1<AppException, Unit> {
    override fun invoke(it: AppException) {
        // Callbacks that arrive after the state has left the account-apply step are ignored.
        if (MiriRenPS.state != PSState.CallerLeiaAccountApply) {
            return
        }
        DebugUtils.logI("CallerApplyAccount :"+it.errorMsg,3)
        if (!MiriRenPS.getConferenceConfig().hangup) {
            var toastMessage=
                String.format(LeiaBoxUtils.getContext().getString(R.string.exception_message_account_tips), 12006)
            val message=String.format(LeiaBoxUtils.getContext().getString(R.string.exception_message_apply_account), it.errorMsg)
            ErrorEventManager.sendErrorMessage(12006,toastMessage)
            EventManager.callStateCancelled(reason = 2)
            CallEventCore.sendFailMessage(message)
            EventManager.netWorkException("applyAccount",it.errCode, it.errorMsg)
        } else {
            MiriRenPS.getConferenceConfig().hangup=false
        }
        MiriRenPS.instance.state=PSState.CallerConferenceEnd
    }
}
