/*
 * On a successful stop-conference response, only from CallerConferenceEndTalking, logs code 1 and
 * sets CallerConferenceExit; the start handlers use changeState instead of setState.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.utils.DebugUtils

internal object StopConferenceOnSuccess : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        if (MiriRenPS.state == PSState.CallerConferenceEndTalking) {
            DebugUtils.logI("CallerStopConference", 1)
            MiriRenPS.instance.setState(PSState.CallerConferenceExit)
        }
    }
}
