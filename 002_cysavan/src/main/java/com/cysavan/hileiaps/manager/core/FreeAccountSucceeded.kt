/*
 * Logs a successful free-account call and sets CalleeConferenceEnd directly, with no state guard
 * before it.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.utils.DebugUtils

object FreeAccountSucceeded : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        DebugUtils.logI("CalleeFreeAccount", 1)
        MiriRenPS.instance.state = PSState.CalleeConferenceEnd
    }
}
