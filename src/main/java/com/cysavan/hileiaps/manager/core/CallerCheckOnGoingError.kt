/*
 * Handles a failed check for an ongoing conference, acting only in CallerConferenceCheckOnGoing.
 * It has no hangup branch: the failure is always logged and reported with network tip 12026 and a
 * fail message, and the call ends.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

internal object CallerCheckOnGoingError : (AppException) -> Unit {
    override fun invoke(it: AppException) {
        if (MiriRenPS.state != PSState.CallerConferenceCheckOnGoing) return
        DebugUtils.logI("CallerCheckOnGoing :${it.errorMsg}", 3)
        EventManager.netWorkException("CallerCheckOnGoing",it.errCode,it.errorMsg)
        ErrorEventManager.sendNetworkTips(12026)
        MiriRenPS.instance.setState(PSState.CallerConferenceEnd)
        CallEventCore.sendFailMessage("checkOnGoing:${it.errorMsg}")
    }
}
