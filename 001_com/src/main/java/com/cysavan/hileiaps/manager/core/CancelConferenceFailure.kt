/*
 * Handles a failed cancel-conference call. If the state is still CalleeConferenceCancel, it logs
 * the cancel code and moves to CalleeConferenceExit, so a failed cancel still exits. In any other
 * state it does nothing.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

internal object CancelConferenceFailure : (AppException) -> Unit {
    override fun invoke(it: AppException) = Unit.run {
        if (MiriRenPS.state != PSState.CalleeConferenceCancel) return@run
        DebugUtils.logI("CalleeCancelConference:${MiriRenPS.cancelCode}", 2)
        MiriRenPS.instance.state = PSState.CalleeConferenceExit
    }
}
