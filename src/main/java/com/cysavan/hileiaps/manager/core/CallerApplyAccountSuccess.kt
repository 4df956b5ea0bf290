/*
 * Handles the response to the caller's account-apply request, acting only in state
 * CallerLeiaAccountApply. Code 0 with a user moves on to login. Code 1004 with a user moves on
 * only when the existing account's uuid equals the device id held in deviceId, after clearing any
 * recorded local login. Every other outcome reports an error and ends the call. deviceId is a
 * mutable holder read when the response arrives, so it must be filled before then.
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

internal class CallerApplyAccountSuccess(private val deviceId: Ref.ObjectRef<String?>) : (ApiResponse<AccountResponse>) -> Unit {
    override fun invoke(it: ApiResponse<AccountResponse>) {
        if (MiriRenPS.state != PSState.CallerLeiaAccountApply) return
        // A hangup requested while the request was in flight wins over any result: the flag is
        // reset and the call ends without logging in.
        if (MiriRenPS.conferenceConfig.isHangup) {
            MiriRenPS.conferenceConfig.isHangup = false
            MiriRenPS.instance.setState(PSState.CallerConferenceEnd)
            return
        }
        // data is checked before data?.user, so the !! on the next lines cannot throw inside this
        // branch.
        if (it.retCode == 0 && it.data != null && it.data?.user != null) {
            DebugUtils.logI("CallerApplyAccount Success", 2)
            MiriRenPS.conferenceConfig.leiaUser = it.data?.user!!
            MiriRenPS.instance.setState(PSState.CallerLeiaAccountLogin)
        } else if (it.retCode == 1004 && it.data != null && it.data?.user != null) {
            // 1004: the account already exists
            DebugUtils.logI("CallerApplyAccount account is existed", 2)
            MiriRenPS.conferenceConfig.leiaUser = it.data?.user!!
            // Example: deviceId.element = "abc" and user.uuid = "abc" means the existing account
            // belongs to this device, so login goes ahead; a null or empty device id never matches
            // and falls through to the error below.
            if (!ExtUtils.isNullString(deviceId.element) && deviceId.element == it.data?.user?.uuid) {
                // Logout and IM disconnect run only when a login is recorded, and the flag is
                // cleared first, so they run once for a stale session.
                if (SettingShared.psIsLogin(LeiaBoxUtils.context)) {
                    SettingShared.setIsLogin(LeiaBoxUtils.context, false)
                    LeiaBoxUtils.getAccountManager().logout()
                    SDKUtils.disconnectIM()
                }
                MiriRenPS.conferenceConfig.leiaUser = it.data?.user!!
                MiriRenPS.instance.setState(PSState.CallerLeiaAccountLogin)
                return
            }
            // toastMessage puts code 12004 into the tips template for the error channel; message
            // puts the account-exists text into the apply-account template for the fail callback.
            val messageHead = LeiaBoxUtils.context.getString(R.string.exception_message_account_tips)
            val toastMessage = String.format(messageHead, 12004)
            val messageHead1 = LeiaBoxUtils.context.getString(R.string.exception_message_apply_account)
            val messageContent1 = LeiaBoxUtils.context.getString(R.string.exception_account_is_existed)
            val message = String.format(messageHead1, messageContent1)
            EventManager.callStateCancelled(null, 2)
            ErrorEventManager.sendErrorMessage(12004, toastMessage)
            MiriRenPS.instance.setState(PSState.CallerConferenceEnd)
            CallEventCore.sendFailMessage( message)
        } else {
            // Any other retCode, or code 0 or 1004 without a user, lands here; the server's
            // comment field supplies the failure text.
            val messageHead = LeiaBoxUtils.context.getString(R.string.exception_message_account_tips)
            val toastMessage = String.format(messageHead, 12005)
            val messageHead1 = LeiaBoxUtils.context.getString(R.string.exception_message_apply_account)
            val message = String.format(messageHead1, it.comment)
            DebugUtils.logI("CallerApplyAccount Fail:" + it.retCode, 3)
            ErrorEventManager.sendErrorMessage(12005, toastMessage)
            EventManager.callStateCancelled(null, 2)
            MiriRenPS.instance.setState(PSState.CallerConferenceEnd)
            CallEventCore.sendFailMessage( message)
        }
    }

}
