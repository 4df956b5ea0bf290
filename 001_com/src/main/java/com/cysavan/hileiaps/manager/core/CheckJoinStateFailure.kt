/*
 * Handles a failed conference-state poll while the callee is joined. It counts the failures and
 * hangs up only after several in a row, and it reports every failure as a network exception.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

internal object CheckJoinStateFailure : (AppException) -> Unit {
    override fun invoke(it: AppException) = Unit.run {
        if (!CalleeRequest.inJoinState()) return@run
        CalleeRequest.waitingServerCounter++
        CalleeRequest.checkWaitingValid = true
        // The third consecutive failure (counter 3) hangs up. CheckJoinStateResponse resets the
        // counter to 0 on any answer.
        if (CalleeRequest.waitingServerCounter > 2) {
            DebugUtils.loge("checkJoinCall checkConferenceState errorMsg:${it.errorMsg}", 2)
            CalleeRequest.hungUpJoinCallFewerMembers()
        }
        EventManager.netWorkException("checkJoinUpdateState", it.errCode, it.errorMsg)
    }
}
