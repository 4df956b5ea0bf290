/*
 * Success handler for the conference-cancel request; the response body is not used.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.utils.DebugUtils

/**
 * It moves to CallerConferenceExit, just as the error handler does.
 */
internal val cancelConferenceSuccess: (it: Any?) -> Unit = {
    if (MiriRenPS.state == PSState.CallerConferenceCancel) {
        DebugUtils.logI("CallerCancelConference", 2)
        MiriRenPS.instance.setState(PSState.CallerConferenceExit)
    }
}
