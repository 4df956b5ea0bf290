/*
 * Handles a failed callee state poll, but only while the callee is waiting to enter the channel.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.net.api.AppException

internal object CheckCalleeStateFailure : (AppException) -> Unit {
    override fun invoke(it: AppException) = Unit.run {
        if (!CalleeRequest.waitingForEnterChannelState()) return@run
        CalleeRequest.checkCalleeUpdateStateException(it)
    }
}
