/*
 * Handles an exception from the cancel-conference request by moving to CallerConferenceExit, but
 * only while the state is still CallerConferenceCancel; in any other state it does nothing.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

internal object CallerRequestCancelConference13 : Function1<AppException, Unit> {
    override fun invoke(it: AppException) {
        if(MiriRenPS.state==PSState.CallerConferenceCancel){
            DebugUtils.logI("CallerCancelConference",3)
            MiriRenPS.instance.state=PSState.CallerConferenceExit
        }
    }
}
