/*
 * On a failed exit-conference request, it still moves the caller on to releasing the account, but
 * only while the state is CallerConferenceExit.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

internal object ExitConferenceErrorHandler : (AppException) -> Unit {
    override fun invoke(it: AppException) {
        if (MiriRenPS.state == PSState.CallerConferenceExit) {
            DebugUtils.logI("CallerExitConference", 2)
            MiriRenPS.instance.state = PSState.CallerLeiaAccountReleasing
        }
    }

}
