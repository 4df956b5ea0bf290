/*
 * On a failed join, first reports the errorMsg to failure, then logs the localized message. It
 * also sends a generic fail message through CallEventCore, so that listener gets notice without
 * the detailed error.
 */
package com.cysavan.hileiaps.manager.base

import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.utils.DebugUtils

internal class JoinBaseConferenceFailure(private val failure: (Exception) -> Unit) :
    (AppException) -> Unit {

    override fun invoke(throwable: AppException) {
        failure.invoke(Exception(throwable.errorMsg))
        DebugUtils.logI(
            "joinConference exception:${throwable.localizedMessage}",
            1
        )
        CallEventCore.sendFailMessage("joinConference exception")
    }

}
