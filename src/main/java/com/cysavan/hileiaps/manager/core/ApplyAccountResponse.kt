/*
 * Handles the apply-account reply while the state is CalleeLeiaAccountApply. It proceeds to login
 * on success, or on code 1004 when the account belongs to this device; other 1004 replies end the
 * conference, and any other reply is a system error. The device GUID in the shared ref, set by
 * ApplyAccountRequest, decides the 1004 case.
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
import kotlin.jvm.internal.Ref

/**
 * The ref carries the GUID written when the request was invoked, and it is read here after the
 * reply arrives.
 */
internal class ApplyAccountResponse(private val deviceId: Ref.ObjectRef<String>) :
    (ApiResponse<AccountResponse>) -> Unit {

    override fun invoke(it: ApiResponse<AccountResponse>) = Unit.run {
        if (MiriRenPS.state != PSState.CalleeLeiaAccountApply) return@run
        // A hangup during the request wins over any reply, and the flag is reset so it is used
        // only once.
        if (MiriRenPS.conferenceConfig.isHangup) {
            MiriRenPS.conferenceConfig.isHangup = false
            MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
            return@run
        }
        when {
            // Success requires both retCode 0 and a user; retCode 0 with a null user falls to the
            // error branch.
            it.retCode == 0 && it.data?.user != null -> {
                DebugUtils.logI("CalleeApplyAccount", 2)
                MiriRenPS.conferenceConfig.leiaUser = it.data!!.user!!
                MiriRenPS.instance.setState(PSState.CalleeLeiaAccountLogin)
            }
            // The account is already in use; it may be taken over only by this device
            it.retCode == 1004 && it.data?.user != null -> {
                // The user is stored before the ownership check, so it stays set even when this
                // device does not own the account.
                MiriRenPS.conferenceConfig.leiaUser = it.data!!.user!!
                // Ownership needs a non-empty stored GUID that equals the returned uuid. An empty
                // GUID never matches.
                if (!ExtUtils.isNullString(deviceId.element) && deviceId.element == it.data?.user?.uuid) {
                    // An existing login session is logged out and IM is disconnected before this
                    // device takes over the account.
                    if (SettingShared.psIsLogin(LeiaBoxUtils.getContext())) {
                        SettingShared.setIsLogin(LeiaBoxUtils.getContext(), false)
                        LeiaBoxUtils.getAccountManager().logout()
                        SDKUtils.disconnectIM()
                    }
                    MiriRenPS.conferenceConfig.leiaUser = it.data!!.user!!
                    MiriRenPS.instance.setState(PSState.CalleeLeiaAccountLogin)
                } else {
                    val toastMessage = String.format(
                        LeiaBoxUtils.getContext().getString(R.string.exception_message_account_tips),
                        11010
                    )
                    ErrorEventManager.sendErrorMessage(11010, toastMessage)
                    val errorMsg =
                        LeiaBoxUtils.getContext().getString(R.string.exception_message_other_device_calling)
                    // The conference id is recorded as the last one before ending, and unlike the
                    // other error paths, no declined event is sent.
                    MiriRenPS.sdkConfig.lastConferenceId =
                        MiriRenPS.conferenceConfig.currentConference.id
                    MiriRenPS.instance.setState(PSState.CalleeConferenceEnd)
                    CallEventCore.sendFailMessage(errorMsg)
                }
            }
            else -> {
                // This covers any other retCode, and also 1004 without a user. Here the server
                // comment fills the message, and tip code 11011 is used.
                val toastMessage = String.format(
                    LeiaBoxUtils.getContext().getString(R.string.exception_message_account_tips),
                    11011
                )
                val errorMsg = String.format(
                    LeiaBoxUtils.getContext().getString(R.string.exception_message_apply_account),
                    it.comment
                )
                ErrorEventManager.sendErrorMessage(11011, toastMessage)
                EventManager.callStateDeclined(MiriRenPS.conferenceId, MiriRenPS.currentNo, 5)
                MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateSystemError)
                CallEventCore.sendFailMessage(errorMsg)
            }
        }
    }
}
