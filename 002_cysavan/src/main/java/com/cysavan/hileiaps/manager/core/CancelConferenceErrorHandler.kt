/*
 * Runs when the cancel request fails. If the state is still CalleeConferenceCancel, it logs the
 * cancel code and moves to CalleeConferenceExit, so exit goes ahead even though the server call
 * failed.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

internal object CancelConferenceErrorHandler : (AppException) -> Unit {
    override fun invoke(it: AppException) {
        if (MiriRenPS.state != PSState.CalleeConferenceCancel) {
            return
        }
        DebugUtils.logI("CalleeCancelConference:" + MiriRenPS.cancelCode, 2)
        MiriRenPS.instance.state = PSState.CalleeConferenceExit
    }
}
