/*
 * Handles an exception from the apply-conference request, using the same state guard and hangup
 * check as the reply handler. With no pending hangup, it sends the network tip, exception report,
 * cancel event and failure message; with one, it only clears the flag. Either way the state then
 * moves to CallerLeiaAccountReleasing.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils

internal object CallerRequestApplyConference3 : Function1<AppException, Unit> {
    override fun invoke(it: AppException) {
        if (MiriRenPS.state != PSState.CallerConferenceApply) {
            return
        }
        DebugUtils.logI("CallerApplyConference"+it.errorMsg,2)
        if (!MiriRenPS.getConferenceConfig().hangup) {
            val message=String.format(LeiaBoxUtils.getContext().getString(R.string.exception_message_apply_conference), it.errorMsg)
            ErrorEventManager.sendNetworkTips(12009)
            EventManager.netWorkException("applyConference", it.errCode, it.errorMsg)
            EventManager.callStateCancelled(reason = 3)
            CallEventCore.sendFailMessage(message)
        } else {
            MiriRenPS.getConferenceConfig().hangup=false
        }
        MiriRenPS.instance.state=PSState.CallerLeiaAccountReleasing
    }

}
