/*
 * Takes an AppException but ignores it: from CalleeConferenceEndTalking it moves the callee to
 * CalleeConferenceExit, and otherwise nothing changes.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

private val CalleeRequestStopConference3 = callFunction@{ it: AppException ->
    if (MiriRenPS.state != PSState.CalleeConferenceEndTalking) {
        return@callFunction
    }

    // The 2 marks this exception path in the log.
    DebugUtils.logI("CalleeConferenceTalkEnd", 2)
    MiriRenPS.instance.state = PSState.CalleeConferenceExit
}
