/*
 * Handles the apply-account response and either advances the caller to CallerLeiaAccountLogin or
 * ends the conference. It acts only while the state is CallerLeiaAccountApply, and a pending
 * hangup ends the call without any report. A newly created account is accepted directly. An
 * existing account (retCode 1004) is accepted only when its uuid matches the GUID that
 * ApplyAccountRequest stored in deviceId, so that request must run first and share the same
 * holder.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.model.AccountResponse
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.utils.LeiaBoxUtils

import kotlin.jvm.internal.Ref

internal class ApplyAccountResultHandler(private val deviceId: Ref.ObjectRef<String>) :
        (ApiResponse<AccountResponse?>) -> Unit {
    override fun invoke(it: ApiResponse<AccountResponse?>) {
        // A response that arrives after the state has changed is ignored.
        if (MiriRenPS.state != PSState.CallerLeiaAccountApply) {
            return
        }
        if (MiriRenPS.conferenceConfig.hangup) {
            MiriRenPS.conferenceConfig.hangup = false
            // The hangup flag is consumed and the call ends with no error message or cancelled
            // event.
            MiriRenPS.instance.state = PSState.CallerConferenceEnd
        } else {
            // Success requires a user object as well as retCode 0. A retCode of 0 without a user
            // falls through to the generic failure branch.
            if (it.retCode == 0 && it.data != null && it.data!!.user != null) {
                DebugUtils.logI(
                        "CallerApplyAccount Success",
                        2
                )
                MiriRenPS.conferenceConfig.leiaUser = it.data!!.user!!
                MiriRenPS.instance.state = PSState.CallerLeiaAccountLogin
            } else if (it.retCode == 1004 && it.data != null && it.data!!.user != null) {
                DebugUtils.logI(
                        "CallerApplyAccount account is existed",
                        2
                )
                MiriRenPS.conferenceConfig.leiaUser = it.data!!.user!!
                // The existing account is reused only when it belongs to this device
                if (!ExtUtils.isNullString(deviceId.element)
                        && deviceId.element == it.data?.user?.uuid
                ) {
                    // Any active login session is closed first: the stored login flag is cleared,
                    // the account manager logs out and IM is disconnected, all before the state
                    // moves to login.
                    if (SettingShared.psIsLogin(LeiaBoxUtils.getContext())) {
                        SettingShared.setIsLogin(LeiaBoxUtils.getContext(), false)
                        LeiaBoxUtils.getAccountManager().logout()
                        SDKUtils.disconnectIM()
                    }
                    MiriRenPS.conferenceConfig.leiaUser = it.data!!.user!!
                    MiriRenPS.instance.state = PSState.CallerLeiaAccountLogin
                } else {
                    // Reached when no GUID was stored or it differs from the returned uuid. Error
                    // 12004 is reported and the call ends.
                    val toastMessage = String.format(
                            LeiaBoxUtils.getContext().getString(R.string.exception_message_account_tips),
                            12004
                    )
                    val message = String.format(
                            LeiaBoxUtils.getContext().getString(R.string.exception_message_apply_account),
                            LeiaBoxUtils.getContext().getString(R.string.exception_account_is_existed)
                    )
                    // The cancelled event is sent with null as the conference id.
                    EventManager.callStateCancelled(null, 2)
                    ErrorEventManager.sendErrorMessage(
                            12004,
                            toastMessage
                    )
                    MiriRenPS.instance.state = PSState.CallerConferenceEnd
                    CallEventCore.sendFailMessage(message)
                }
            } else {
                // Any other retCode, or a response without data or user, reports error 12005, puts
                // the server's comment into the fail message and ends the call.
                val toastMessage = String.format(
                        LeiaBoxUtils.getContext().getString(R.string.exception_message_account_tips),
                        12005
                )
                val message = String.format(
                        LeiaBoxUtils.getContext().getString(R.string.exception_message_apply_account),
                        it.comment
                )
                DebugUtils.logI(
                        "CallerApplyAccount Fail:" + it.retCode,
                        3
                )
                ErrorEventManager.sendErrorMessage(
                        12005,
                        toastMessage
                )
                EventManager.callStateCancelled(null, 2)
                MiriRenPS.instance.state = PSState.CallerConferenceEnd
                CallEventCore.sendFailMessage(message)
            }
        }
    }


}
