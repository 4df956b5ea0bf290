/*
 * On a successful free-conference request, it drops the stored conference by replacing it with a
 * fresh ConferenceRes. It then moves on to releasing the account, only while the state is
 * CallerConferenceReleasing.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.model.ConferenceRes
import com.cysavan.hileiaps.utils.DebugUtils

internal object FreeConferenceSuccessHandler : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        if (MiriRenPS.state == PSState.CallerConferenceReleasing) {
            DebugUtils.logI("CallerFreeConference", 1)
            MiriRenPS.conferenceConfig.currentConference = ConferenceRes()
            MiriRenPS.instance.setState(PSState.CallerLeiaAccountReleasing)
        }
    }

}
