/*
 * On a successful exit-conference request, it moves on to releasing the account, only while the
 * state is CallerConferenceExit. The error handler does the same.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.utils.DebugUtils

internal object ExitConferenceSuccessHandler : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        if (MiriRenPS.state == PSState.CallerConferenceExit) {
            DebugUtils.logI("CallerExitConference", 1)
            MiriRenPS.instance.setState(PSState.CallerLeiaAccountReleasing)
        }
    }

}
