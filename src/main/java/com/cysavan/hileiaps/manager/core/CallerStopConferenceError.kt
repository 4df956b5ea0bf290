/*
 * Error handler for the stop-conference request, acting only in CallerConferenceEndTalking.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

internal object CallerStopConferenceError : (AppException) -> Unit {
    override fun invoke(it: AppException) {
        if (MiriRenPS.state == PSState.CallerConferenceEndTalking) {
            DebugUtils.logI("CallerStopConference", 2)
            // A failed stop still moves on to CallerConferenceExit, so ending a talk does not wait
            // on the server.
            MiriRenPS.instance.setState(PSState.CallerConferenceExit)
        }
    }
}
