/*
 * Error handler for the conference-cancel request, acting only in CallerConferenceCancel.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

internal val cancelConferenceError: (it: AppException) -> Unit = {
    if (MiriRenPS.state == PSState.CallerConferenceCancel) {
        DebugUtils.logI("CallerCancelConference", 3)
        // A failed cancel still moves to CallerConferenceExit, the same state the success handler
        // sets, so teardown goes on.
        MiriRenPS.instance.setState(PSState.CallerConferenceExit)
    }
}
