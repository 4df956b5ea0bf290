/*
 * Handles a failed stop-conference call. If the state is still CalleeConferenceEndTalking, it logs
 * and moves to CalleeConferenceExit.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

internal object StopConferenceFailure : (AppException) -> Unit {
    override fun invoke(it: AppException) = Unit.run {
        if (MiriRenPS.state != PSState.CalleeConferenceEndTalking) return@run
        DebugUtils.logI("CalleeConferenceTalkEnd", 2)
        MiriRenPS.instance.state = PSState.CalleeConferenceExit
    }
}
