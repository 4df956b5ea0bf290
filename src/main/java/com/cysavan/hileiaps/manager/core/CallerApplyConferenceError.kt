/*
 * Error handler for the conference-apply request, effective only in CallerConferenceApply. A
 * pending hangup is consumed quietly; otherwise the user gets the formatted failure and listeners
 * get network tip 12009, a network-exception event and a cancellation with end code 3.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils.getContext

internal val applyConferenceError: (it: AppException) -> Unit = {
    if (MiriRenPS.state == PSState.CallerConferenceApply) {
        DebugUtils.logI("CallerApplyConference" + it.errorMsg, 2)
        if (MiriRenPS.conferenceConfig.isHangup) {
            MiriRenPS.conferenceConfig.isHangup = false
        } else {
            val message = String.format(getContext().getString(R.string.exception_message_apply_conference),
                it.errorMsg)
            ErrorEventManager.sendNetworkTips(12009)
            EventManager.netWorkException("applyConference", it.errCode, it.errorMsg)
            EventManager.callStateCancelled(endCode = 3)
            CallEventCore.sendFailMessage(message)
        }
        // Both paths go to CallerLeiaAccountReleasing rather than straight to CallerConferenceEnd,
        // unlike the account-apply error handler.
        MiriRenPS.instance.setState(PSState.CallerLeiaAccountReleasing)
    }
}
