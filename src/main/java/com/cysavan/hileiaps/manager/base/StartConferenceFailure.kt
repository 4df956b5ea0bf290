/*
 * On a failed start call, moves the global STATE from JoinMeetingLaunchLeiaTalkSucceeded to
 * JoinMeetingTalking and logs the change. In any other state the failure is ignored and the error
 * is not read.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

internal object StartConferenceFailure : (AppException) -> Unit {

 override fun invoke(throwable: AppException) {
  if (MiriRenPSManager.STATE == PSState.JoinMeetingLaunchLeiaTalkSucceeded) {
   DebugUtils.logI("InviteStartConference", 2)
   MiriRenPSManager.STATE = PSState.JoinMeetingTalking
  }
 }

}
