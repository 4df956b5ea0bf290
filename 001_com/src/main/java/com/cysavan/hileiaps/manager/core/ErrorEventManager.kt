/*
 * Posts error events on a shared event bus, each carrying the current MiriRenPS state value, an
 * error code and a message text. Both senders return without posting when there is no context or
 * when the SDK config's sendErrorEvent flag is false. Network tips build their text from a string
 * resource and the code, then go through the String overload.
 */
package com.cysavan.hileiaps.manager.core

import androidx.annotation.StringRes
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.data.ErrorMessageEvent
import com.cysavan.publiclib.event.CysavanEvent
import com.cysavan.publiclib.utils.LeiaBoxUtils

object ErrorEventManager {

    fun sendErrorMessage(
        errorCode: Int,
        @StringRes messageResId: Int
    ) {
        // The context check runs first because the message text is then resolved through that same
        // context.
        if (LeiaBoxUtils.getContext() == null || !MiriRenPS.getSDKConfig().sendErrorEvent) return
        CysavanEvent.get().post(ErrorMessageEvent(
            MiriRenPS.getState().value,
            errorCode,
            LeiaBoxUtils.getContext().getString(messageResId)
        ))
    }

    @JvmStatic
    fun sendErrorMessage(
        errorCode: Int,
        message: String
    ) {
        if (LeiaBoxUtils.getContext() == null || !MiriRenPS.getSDKConfig().sendErrorEvent) return
        CysavanEvent.get().post(ErrorMessageEvent(
            MiriRenPS.getState().value,
            errorCode,
            message
        ))
    }

    fun sendNetworkTips(code: Int) {
        sendErrorMessage(
            code,
            checkNetTip(code)
        )
    }

    private fun checkNetTip(number: Int): String {
        // The resource string is a format pattern with the code as its only argument, formatted in
        // the default locale; for a pattern holding %d, code 7 puts 7 in its place.
        return String.format(LeiaBoxUtils.getContext().getString(R.string.exception_message_check_network), number)
    }
}
