/*
 * Handles a failed stop-conference request: only while the state is CallerConferenceEndTalking
 * does it log code 2 and set CallerConferenceExit, so the exit happens even on failure.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

internal object StopConferenceOnFailure : (AppException) -> Unit {
    override fun invoke(it: AppException) {
        if (MiriRenPS.state == PSState.CallerConferenceEndTalking) {
            DebugUtils.logI("CallerStopConference", 2)
            MiriRenPS.instance.setState(PSState.CallerConferenceExit)
        }
    }
}
