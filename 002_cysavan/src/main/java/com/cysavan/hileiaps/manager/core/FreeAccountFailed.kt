/*
 * Logs a failed free-account call and still sets CalleeConferenceEnd, just as FreeAccountSucceeded
 * does, so the end state does not depend on the result.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

object FreeAccountFailed : (AppException) -> Unit {
    override fun invoke(it: AppException) {
        DebugUtils.logI("CalleeFreeAccount", 2)
        MiriRenPS.instance.state = PSState.CalleeConferenceEnd
    }
}
