/*
 * Accepts the incoming engine call for the session id stored in conferenceConfig, passing false as
 * the second argument.
 */
package com.cysavan.hileiaps.manager.core

import com.miriren.common.enginer.LeiaBoxEngine
import com.cysavan.hileiaps.manager.MiriRenPS

internal object AcceptMiriRenCallAction : () -> Unit{
    override fun invoke() {
        LeiaBoxEngine.getInstance().callManager()
            .accept(MiriRenPS.conferenceConfig.mSessionId, false)
    }
}
