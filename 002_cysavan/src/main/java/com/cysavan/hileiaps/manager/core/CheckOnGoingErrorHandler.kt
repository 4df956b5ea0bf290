/*
 * Handles a failed ongoing-conference check for an outgoing call: it logs and reports the error,
 * shows a network tip, ends the call and sends a failure message.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

internal object CheckOnGoingErrorHandler : (AppException) -> Unit {
    override fun invoke(it: AppException) {
        //检查状态不是 发起会议\在线，就不用处理了
        if (MiriRenPS.state != PSState.CallerConferenceCheckOnGoing) {
            return
        }
        DebugUtils.logI("CallerCheckOnGoing :${it.errorMsg}", 3)
        EventManager.netWorkException("CallerCheckOnGoing", it.errCode, it.errorMsg)
        ErrorEventManager.sendNetworkTips(12026)
        MiriRenPS.instance.state = PSState.CallerConferenceEnd
        CallEventCore.sendFailMessage("checkOnGoing:${it.errorMsg}")
    }
}
