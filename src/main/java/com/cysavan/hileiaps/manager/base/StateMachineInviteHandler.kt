/*
 * Ignores its argument and moves the global STATE from JoinMeetingLaunchLeiaTalkSucceeded to
 * JoinMeetingTalking; in any other state it does nothing.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.utils.DebugUtils

object StateMachineInviteHandler : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        if (MiriRenPSManager.STATE == PSState.JoinMeetingLaunchLeiaTalkSucceeded) {
            DebugUtils.logI("InviteStartConference", 1)
            MiriRenPSManager.STATE = PSState.JoinMeetingTalking
        }
    }
}
