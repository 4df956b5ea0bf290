/*
 * Handles a failed apply-account call while the state is CalleeLeiaAccountApply. A pending hangup
 * becomes a refusal. Otherwise it shows tip 11012, declines the call with reason 5, sets a
 * system-error cancel state and emits failure events.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.publiclib.utils.LeiaBoxUtils

internal object ApplyAccountFailure : (AppException) -> Unit {
    override fun invoke(it: AppException) = Unit.run {
        if (MiriRenPS.state != PSState.CalleeLeiaAccountApply) return@run
        // The hangup flag is consumed here, so only the first failure after a hangup is treated as
        // a refusal.
        if (MiriRenPS.conferenceConfig.isHangup) {
            MiriRenPS.conferenceConfig.isHangup = false
            MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
            return@run
        }
        // The account-tips text uses the error code 11012 as its format argument, while the
        // apply-account text gets the server message.
        val toastMessage = String.format(
            LeiaBoxUtils.getContext().getString(R.string.exception_message_account_tips),
            11012
        )
        val errorMsg = String.format(
            LeiaBoxUtils.getContext().getString(R.string.exception_message_apply_account),
            it.errorMsg
        )
        // This file's error code also selects which tip is sent.
        ErrorEventManager.sendErrorMessage(11012, toastMessage)
        EventManager.callStateDeclined(MiriRenPS.conferenceId, MiriRenPS.currentNo, 5)
        MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateSystemError)
        EventManager.netWorkException("applyAccount", it.errCode, it.errorMsg)
        CallEventCore.sendFailMessage(errorMsg)
    }
}
