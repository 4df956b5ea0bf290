/*
 * Error handler for the account-apply request, effective only in CallerLeiaAccountApply. It logs
 * the error, then either clears a pending hangup flag or reports the failure through error 12006,
 * a cancellation with end code 2, the fail callback and a network-exception event. Both paths end
 * the call with CallerConferenceEnd.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils.getContext

internal val applyAccountError: (it: AppException) -> Unit = {
    if (MiriRenPS.state == PSState.CallerLeiaAccountApply) {
        DebugUtils.logI("CallerApplyAccount :" + it.errorMsg, 3)
        if (MiriRenPS.conferenceConfig.isHangup) {
            MiriRenPS.conferenceConfig.isHangup = false
        } else {
            // message holds the fixed code 12006 in the account-tips template and goes to the
            // error channel, while toastMessage holds the server's error text and goes to the fail
            // callback.
            val message = String.format(
                getContext().getString(R.string.exception_message_account_tips),
                12006
            )
            val toastMessage = String.format(
                getContext().getString(R.string.exception_message_apply_account),
                it.errorMsg
            )
            ErrorEventManager.sendErrorMessage(12006, message)
            EventManager.callStateCancelled(endCode = 2)
            CallEventCore.sendFailMessage(toastMessage)
            EventManager.netWorkException("applyAccount", it.errCode, it.errorMsg)
        }
        MiriRenPS.instance.setState(PSState.CallerConferenceEnd)
    }
}
