/*
 * Handles a failed free-account call by logging it and ending the conference.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

internal object FreeAccountFailure : (AppException) -> Unit {
    override fun invoke(it: AppException) = Unit.run {
        DebugUtils.logI("CalleeFreeAccount", 2)
        // No state guard is used here, so this runs in whatever state the failure arrives.
        MiriRenPS.instance.state = PSState.CalleeConferenceEnd
    }
}
