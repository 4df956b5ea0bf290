/*
 * On a failed free-account request, it still ends the call by setting CallerConferenceEnd, but
 * only while the state is CallerLeiaAccountReleasing.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

internal object FreeAccountErrorHandler : (AppException) -> Unit {
    override fun invoke(it: AppException) {
        if (MiriRenPS.state == PSState.CallerLeiaAccountReleasing) {
            DebugUtils.logI("CallerFreeAccount", 2)
            MiriRenPS.instance.state = PSState.CallerConferenceEnd
        }
    }
}
