/*
 * Handles a failed sniff poll, but only while the callee is waiting to answer.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.net.api.AppException

internal object CheckCalleeUpdateStateFailure : (AppException) -> Unit {
    override fun invoke(it: AppException) = Unit.run {
        if (!CalleeRequest.waitingForAnswerState()) return@run
        CalleeRequest.checkCalleeUpdateStateException(it)
    }
}
