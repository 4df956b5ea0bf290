/*
 * Runs when the cancel request succeeds. Only while the state is CalleeConferenceCancel, it logs
 * the cancel code and moves the state to CalleeConferenceExit.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.utils.DebugUtils

internal object CancelConferenceSuccessHandler : (Any?) -> Unit{
    override fun invoke(it: Any?) {
        if (MiriRenPS.state != PSState.CalleeConferenceCancel) {
            return
        }
        DebugUtils.logI("CalleeCancelConference:" + MiriRenPS.cancelCode, 1)
        MiriRenPS.instance.state = PSState.CalleeConferenceExit
    }
}
