/*
 * Handles the server's reply to the account-apply request, and ignores it unless the state is
 * still CalleeLeiaAccountApply. A pending hangup becomes a refused cancel. retCode 0 with a user
 * moves on to CalleeLeiaAccountLogin. retCode 1004 with a user does the same only when the
 * returned uuid equals the device id recorded by ApplyAccountRequest; otherwise it ends the
 * conference as busy on another device. Any other reply sends error and declined-call events and
 * cancels as a system error.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.model.AccountResponse
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlin.jvm.internal.Ref.ObjectRef

/**
 * deviceId is the ObjectRef shared with ApplyAccountRequest, so it holds the GUID that was stored
 * when that request was invoked.
 */
internal class ApplyAccountSuccessHandler(private val deviceId: ObjectRef<String>) :
    (ApiResponse<AccountResponse>) -> Unit {

    override fun invoke(it: ApiResponse<AccountResponse>) {
        if (MiriRenPS.state != PSState.CalleeLeiaAccountApply) {
            return
        }
        if (MiriRenPS.conferenceConfig.isHangup) {
            MiriRenPS.conferenceConfig.isHangup = false
            MiriRenPS.instance.setCalleeCancelState(
                ConferenceUserState.ConferenceUserStateRefused
            )
        } else {
            if (it.retCode == 0 && it.data?.user != null) {
                DebugUtils.logI("CalleeApplyAccount", 2)
                MiriRenPS.conferenceConfig.leiaUser = it.data!!.user!!
                MiriRenPS.instance.setState(PSState.CalleeLeiaAccountLogin)
            } else if (it.retCode == 1004 && it.data?.user != null) {
                MiriRenPS.conferenceConfig.leiaUser = it.data!!.user!!
                // When isNullString holds for the recorded id, the reply always takes the
                // other-device branch, whatever uuid comes back.
                if (!ExtUtils.isNullString(deviceId.element) && deviceId.element == it.data?.user?.uuid) {
                    // An existing login is turned off, the account manager logs out and IM is
                    // disconnected before the state moves to CalleeLeiaAccountLogin.
                    if (SettingShared.psIsLogin(LeiaBoxUtils.getContext())) {
                        SettingShared.setIsLogin(LeiaBoxUtils.getContext(), false)
                        LeiaBoxUtils.getAccountManager().logout()
                        SDKUtils.disconnectIM()
                    }
                    MiriRenPS.conferenceConfig.leiaUser = it.data!!.user!!
                    MiriRenPS.instance.setState(PSState.CalleeLeiaAccountLogin)
                } else {
                    val tips = LeiaBoxUtils.getContext()
                        .getString(R.string.exception_message_account_tips)
                    val toastMessage = String.format(
                        tips,
                        11010
                    )
                    ErrorEventManager.sendErrorMessage(
                        11010, toastMessage
                    )
                    val errorMsg = LeiaBoxUtils.getContext()
                        .getString(R.string.exception_message_other_device_calling)

                    // The current conference id is saved as lastConferenceId before the state
                    // moves to CalleeConferenceEnd.
                    MiriRenPS.sdkConfig.lastConferenceId =
                        MiriRenPS.conferenceConfig.currentConference.id
                    MiriRenPS.instance.setState(PSState.CalleeConferenceEnd)
                    CallEventCore.sendFailMessage(errorMsg)
                }
            } else {
                val tips = LeiaBoxUtils.getContext()
                    .getString(R.string.exception_message_account_tips)
                val toastMessage = String.format(
                    tips,
                    11011
                )
                val errorMsg = String.format(
                    LeiaBoxUtils.getContext()
                        .getString(R.string.exception_message_apply_account),
                    it.comment
                )
                ErrorEventManager.sendErrorMessage(
                    11011, toastMessage
                )
                EventManager.callStateDeclined(
                    MiriRenPS.conferenceId,
                    MiriRenPS.currentNo,
                    5
                )
                MiriRenPS.instance.setCalleeCancelState(
                    ConferenceUserState.ConferenceUserStateSystemError
                )
                CallEventCore.sendFailMessage(errorMsg)
            }
        }
    }
}
