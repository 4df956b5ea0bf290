/*
 * Error handler for the exit-conference request, acting only in CallerConferenceExit.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

internal object CallerExitConferenceError : (AppException) -> Unit {
    override fun invoke(it: AppException) {
        if (MiriRenPS.state == PSState.CallerConferenceExit) {
            DebugUtils.logI("CallerExitConference", 2)
            // A failed exit still continues to account release, so teardown carries on without the
            // server's confirmation.
            MiriRenPS.instance.setState(PSState.CallerLeiaAccountReleasing)
        }
    }
}
