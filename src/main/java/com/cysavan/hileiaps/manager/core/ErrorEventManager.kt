/*
 * Posts ErrorMessageEvent objects on the CysavanEvent bus, each tagged with the current MiriRenPS
 * state value and an error code. Both sendErrorMessage overloads post only when a context exists
 * and sdkConfig.sendErrorEvent is set. The resource overload resolves its text first.
 * sendNetworkTips builds a formatted network message and then goes through the string overload.
 */
package com.cysavan.hileiaps.manager.core

import androidx.annotation.StringRes

import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.data.ErrorMessageEvent
import com.cysavan.publiclib.event.CysavanEvent
import com.cysavan.publiclib.utils.LeiaBoxUtils

object ErrorEventManager {

    fun sendErrorMessage(errorCode: Int, @StringRes messageResId: Int) {
        if (LeiaBoxUtils.getContext() != null && MiriRenPS.sdkConfig.sendErrorEvent) {
            CysavanEvent.get().post(
                ErrorMessageEvent(
                    MiriRenPS.state.value,
                    errorCode,
                    LeiaBoxUtils.getContext().getString(messageResId)
                )
            )
        }
    }

    @JvmStatic
    fun sendErrorMessage(errorCode: Int, message: String) {
        if (LeiaBoxUtils.getContext() != null && MiriRenPS.sdkConfig.sendErrorEvent) {
            CysavanEvent.get().post(
                ErrorMessageEvent(
                    MiriRenPS.state.value,
                    errorCode,
                    message
                )
            )
        }
    }

    fun sendNetworkTips(code: Int) {
        sendErrorMessage(code, checkNetTip(code))
    }

    /**
     * Formats the network-check string resource with code as its only argument; this runs before
     * sendErrorMessage makes its checks.
     */
    private fun checkNetTip(code: Int): String {
        return String.format(
            LeiaBoxUtils.getContext().getString(R.string.exception_message_check_network), code
        )
    }

}
