/*
 * Error handler for the conference-release request, acting only in CallerConferenceReleasing.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.net.model.ConferenceRes
import com.cysavan.hileiaps.utils.DebugUtils

internal object CallerFreeConferenceError : (AppException) -> Unit {
    override fun invoke(it: AppException) {
        if (MiriRenPS.state == PSState.CallerConferenceReleasing) {
            DebugUtils.logI("CallerFreeConference", 2)
            // currentConference is reset to a default ConferenceRes even though the release
            // failed, so later steps do not see the old id; then the account is released.
            MiriRenPS.conferenceConfig.currentConference = ConferenceRes()
            MiriRenPS.instance.setState(PSState.CallerLeiaAccountReleasing)
        }
    }
}
