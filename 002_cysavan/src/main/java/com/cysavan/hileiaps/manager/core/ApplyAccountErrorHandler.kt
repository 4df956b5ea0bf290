/*
 * Handles a failed account-apply request for the callee, and does nothing unless the state is
 * still CalleeLeiaAccountApply. A pending hangup becomes a refused cancel. Any other failure sends
 * an error event and a declined-call event, cancels the call as a system error, and reports the
 * network exception and the fail message.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.publiclib.utils.LeiaBoxUtils

internal object ApplyAccountErrorHandler : (AppException) -> Unit{
    override fun invoke(it: AppException) {
        if (MiriRenPS.state != PSState.CalleeLeiaAccountApply) {
            return
        }
        // The flag is cleared before the refused state is set, so the same hangup is handled once
        // and no error is reported for it.
        if (MiriRenPS.conferenceConfig.hangup) {
            MiriRenPS.conferenceConfig.hangup = false
            MiriRenPS.instance.setCalleeCancelState(
                ConferenceUserState.ConferenceUserStateRefused
            )
        } else {
            val tips = LeiaBoxUtils.getContext()
                .getString(R.string.exception_message_account_tips)
            // The tips template is filled with 11012, the same code that is passed to
            // sendErrorMessage below.
            val toastMessage = String.format(
                tips,
                11012
            )
            val errorMsg = String.format(
                LeiaBoxUtils.getContext()
                    .getString(R.string.exception_message_apply_account),
                it.errorMsg
            )
            ErrorEventManager.sendErrorMessage(
                11012, toastMessage
            )
            EventManager.callStateDeclined(
                MiriRenPS.conferenceId,
                MiriRenPS.currentNo,
                5
            )
            MiriRenPS.instance.setCalleeCancelState(
                ConferenceUserState.ConferenceUserStateSystemError
            )
            EventManager.netWorkException("applyAccount", it.errCode, it.errorMsg)
            CallEventCore.sendFailMessage(errorMsg)
        }
    }
}
