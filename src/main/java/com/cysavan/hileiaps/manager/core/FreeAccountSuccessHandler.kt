/*
 * On a successful free-account request, it ends the call with CallerConferenceEnd, only while the
 * state is CallerLeiaAccountReleasing. A failure reaches the same state.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.utils.DebugUtils

internal object FreeAccountSuccessHandler : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        if (MiriRenPS.state == PSState.CallerLeiaAccountReleasing) {
            DebugUtils.logI("CallerFreeAccount", 1)
            MiriRenPS.instance.setState(PSState.CallerConferenceEnd)
        }
    }
}
