/*
 * On a failed free-conference request, it does what the success path does: it replaces the stored
 * conference with a fresh ConferenceRes and moves on to releasing the account. This happens only
 * while the state is CallerConferenceReleasing.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.net.model.ConferenceRes
import com.cysavan.hileiaps.utils.DebugUtils

internal object FreeConferenceErrorHandler : (AppException) -> Unit {
    override fun invoke(it: AppException) {
        if (MiriRenPS.state == PSState.CallerConferenceReleasing) {
            DebugUtils.logI("CallerFreeConference", 2)
            MiriRenPS.conferenceConfig.currentConference = ConferenceRes()
            MiriRenPS.instance.state = PSState.CallerLeiaAccountReleasing
        }
    }

}
