/*
 * Error handler for the account-release request, acting only in CallerLeiaAccountReleasing.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

internal object CallerFreeAccountError : (AppException) -> Unit {
    override fun invoke(it: AppException) {
        if (MiriRenPS.state == PSState.CallerLeiaAccountReleasing) {
            DebugUtils.logI("CallerFreeAccount", 2)
            // The failure still ends the call with CallerConferenceEnd, so no retry is made from
            // here.
            MiriRenPS.instance.setState(PSState.CallerConferenceEnd)
        }
    }
}
