/*
 * Moves the callee from CalleeConferenceEndTalking to CalleeConferenceExit; any other state is
 * left unchanged.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.utils.DebugUtils

private val CalleeRequestStopConference2 = callFunction@{ it: Any? ->
    if (MiriRenPS.state != PSState.CalleeConferenceEndTalking) {
        return@callFunction
    }

    // Logs 1 here, where the AppException handler logs 2.
    DebugUtils.logI("CalleeConferenceTalkEnd", 1)
    MiriRenPS.instance.state = PSState.CalleeConferenceExit
}
