/*
 * A singleton that sends the caller-side network requests for one conference's lifecycle: checking
 * for an ongoing call, getting and logging into an account, applying for and starting a
 * conference, inviting callees, and cancelling, exiting, stopping and freeing it. Each method
 * reads its inputs from the global MiriRenPS state and passes a request, a success handler and
 * usually an error handler to one of the requestObservable helpers. Every subscription returned is
 * added to one shared CompositeDisposable. When a precondition fails, such as no conference id, no
 * account id or no activity, a method skips the request and sets the MiriRenPS state itself.
 * clear() cancels the pending requests.
 */
package com.cysavan.hileiaps.manager.core

import kotlin.jvm.internal.Ref

import android.util.Log

import com.cysavan.miriren.R
import com.cysavan.hileiaps.floatview.utils.LifecycleUtils
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.data.LoginAccount
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.interceptor.SignatureUtils
import com.cysavan.hileiaps.net.model.MeetingTagEntity
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.addTo
import com.cysavan.hileiaps.utils.isNullString
import com.cysavan.hileiaps.utils.requestDefaultObservable
import com.cysavan.hileiaps.utils.requestObservable
import com.cysavan.hileiaps.utils.requestSimpleObservable
import com.cysavan.hileiaps.utils.RomUtils
import com.cysavan.publiclib.utils.StringUtils
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.utils.GsonUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.SpKeyUtil
import com.cysavan.publiclib.utils.encrypt.MD5Utils

import io.reactivex.disposables.CompositeDisposable

@Suppress("unused")
object CallerRequest {
    /**
     * Holds every in-flight subscription so clear() can cancel them together.
     * CompositeDisposable.clear() leaves the container usable, unlike dispose(), so requests can
     * still be added after a clear.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * device check ongoing
     *
     */
    fun checkOnGoing() {
        DebugUtils.logI("check OnGoing start")
        // The request and the success handler get the same mutable holder, so a value written by
        // one can be read by the other. It starts as an empty string.
        val deviceId = Ref.ObjectRef<String>().apply { element = "" }
        requestObservable(CallerCheckOnGoingRequest(deviceId),
            CallerCheckOnGoingSuccess(deviceId), (CallerCheckOnGoingError)).addTo(compositeDisposable)
    }

    /**
     * caller start conference
     */
    fun startCall() {
        DebugUtils.logI("CallerConferenceStart")
        val isBackground = LifecycleUtils.isBackground()
        val isBackgroundStartAllowed = RomUtils.isBackgroundStartAllowed(LeiaBoxUtils.getContext())
        Log.i("startCall","state:$isBackground,$isBackgroundStartAllowed")
        // The call is blocked only when the app is in the background and background starts are not
        // allowed. In the foreground it goes ahead whatever the permission says.
        if (isBackground && !isBackgroundStartAllowed) {
            DebugUtils.logI("application is background and no background permission")
            val errorMsg = LeiaBoxUtils.getContext().getString(R.string.exception_message_background_permission)
            // Reports error 12025 and moves straight to CallerConferenceEnd. The return stops any
            // navigation from happening.
            ErrorEventManager.sendErrorMessage(12025, errorMsg)
            MiriRenPS.instance.setState(PSState.CallerConferenceEnd)
            return
        }
        val currentActivity = AppManager.getAppManager().currentActivity()
        if (currentActivity != null) {
            // navigatorEngine is nullable, so when it is null nothing happens here and no error is
            // sent.
            MiriRenPS.sdkConfig.navigatorEngine?.navigateToMakingCall(
                currentActivity,
                MiriRenPS.conferenceConfig.beCaller)
        } else {
            // With no current activity the call cannot be shown: send error 12001, end the
            // conference state, log the last known activity for diagnosis and notify call-event
            // listeners of the failure.
            ErrorEventManager.sendErrorMessage(12001,
                R.string.exception_activity_is_finishing)
            val lastActivity = AppManager.getAppManager().lastActivity
            MiriRenPS.instance.setState(PSState.CallerConferenceEnd)
            lastActivity?.let {
                DebugUtils.logI("startCall LastActivity is :${it.componentName.className}", 1)
            } ?: run {
                DebugUtils.logI("startCall LastActivity is Null:")
            }
            CallEventCore.sendFailMessage("checkOnGoing: currentActivity is null")
        }
    }

    /**
     * device apply account
     *
     */
    fun applyAccount() {
        DebugUtils.logI("CallerApplyAccount start")
        // Same shared-holder pattern as checkOnGoing, but the holder's type allows null.
        val deviceId = Ref.ObjectRef<String?>().apply { element = "" }
        requestDefaultObservable(CallerApplyAccountRequest(deviceId),
            CallerApplyAccountSuccess(deviceId), (applyAccountError)).addTo(compositeDisposable)
    }

    /**
     * device login MiriRen account
     */
    fun loginMiriRenAccount() {
        DebugUtils.logI("Caller loginMiriRenAccount start aesMode:${MiriRenPS.sdkConfig.aesMode}")
        // The login start time is recorded before either branch, so it is set in both modes.
        MiriRenPS.externalConfig.loginMiriRenTime = System.currentTimeMillis()
        // In aesMode the mobile, password, timestamp and nonce are serialized to JSON and sent
        // with an MD5 of the configured secret as the key. Otherwise a fixed start action with no
        // arguments is used.
        if (MiriRenPS.sdkConfig.aesMode) {
            val mobile = MiriRenPS.conferenceConfig.leiaUser.mobile
            val password = MiriRenPS.sdkConfig.loginPassword
            val timeStamp = SignatureUtils.getTimestamp()
            val nonce = SignatureUtils.getNonce()
            val requestBody =
                GsonUtils.toJson(LoginAccount(mobile, password, timeStamp, nonce))
            val secretKey = MD5Utils.md5(MiriRenPS.sdkConfig.secret)
            requestSimpleObservable(LoginMiriRenAccountAction(requestBody, secretKey)).addTo(compositeDisposable)
        } else {
            requestSimpleObservable(LoginMiriRenAccountStart).addTo(compositeDisposable)
        }

    }

    /**
     * caller apply for conference
     * 申请会议
     */
    fun applyConference() {
        DebugUtils.logI("applyConference start callResolution:${MiriRenPS.conferenceConfig.callResolution}")
        requestDefaultObservable(
            applyConferenceRequest, applyConferenceSuccess,
            (applyConferenceError)).addTo(compositeDisposable)
    }


    /**
     * caller add be caller as a meeting member
     */
    fun addMember() {
        DebugUtils.logI("addMember start")

        val inviteUserIdList = MiriRenPS.conferenceConfig.beCaller.map { it.userID }
        // If the callee list has a duplicate userID, the map keeps the last name for it while the
        // id list keeps both entries. For example, callees (7,"A") and (7,"B") give ids [7,7] and
        // map {7:"B"}.
        val inviteUserNameMap = MiriRenPS.conferenceConfig.beCaller.associateBy({ it.userID }, { it.name })
        val stringNameInvite = StringUtils.connectString(inviteUserIdList)
        val stringMap = GsonUtils.toJson(inviteUserNameMap)

        // The request is given as a lambda instead of a prebuilt request object. conferenceId and
        // currentNo are read inside it when the helper calls it.
        requestDefaultObservable(
            {
                apiService.inviteMembers(
                    MiriRenPS.conferenceId.toString(),
                    MiriRenPS.currentNo,
                    stringNameInvite,
                    stringMap
                )
            },
            CallerAddMemberSuccess, (CallerAddMemberError)).addTo(compositeDisposable)
    }

    /**
     * start conference
     */
    fun startConference() {
        if (MiriRenPS.instance.hasFlag(64)) {
            //Caller进入会议时清理保存的会议纪要
            SpKeyUtil.getInstance().setMeetingContent("")
        }
        // roomId is read only for the log line below and is not passed on.
        val roomId = with(MiriRenPS.conferenceConfig) {
            roomId
        }
        DebugUtils.logI("Caller startConference roomId:$roomId", 1)
        requestObservable(CallerStartConferenceRequest(MiriRenPS.conferenceConfig),
            StartConferenceOnSuccess, CallerStartConferenceError).addTo(compositeDisposable)

    }

    fun cancelConference() {
        DebugUtils.logI("CallerCancelConference", 1)
        with(MiriRenPS.conferenceConfig) {
            // The branches are tried in order. A known conference is cancelled on the server.
            // Without one, an account with a mobile number is released next, and with neither the
            // conference simply ends. For example, conferenceId -1 with an empty mobile leads to
            // CallerConferenceEnd.
            when {
                MiriRenPS.conferenceId != -1 -> requestObservable(CallerCancelConferenceRequest(
                    this),
                    cancelConferenceSuccess, cancelConferenceError).addTo(compositeDisposable)
                leiaUser.mobile.isNotEmpty() -> {
                    DebugUtils.logI("CallerCancelConference", 4)
                    MiriRenPS.instance.setState(PSState.CallerLeiaAccountReleasing)
                }
                else -> {
                    DebugUtils.logI("CallerCancelConference", 5)
                    MiriRenPS.instance.setState(PSState.CallerConferenceEnd)
                }
            }
        }
    }

    fun exitConference() {
        when {
            // -1 marks that no conference id has been assigned, so there is nothing to exit on the
            // server and the flow goes straight to releasing the account.
            MiriRenPS.conferenceId != -1 -> requestObservable(CallerExitConferenceRequest, ExitConferenceSuccessHandler,
                (CallerExitConferenceError)).addTo(compositeDisposable)
            else -> {
                DebugUtils.logI("CallerExitConference", 3)
                MiriRenPS.instance.setState(PSState.CallerLeiaAccountReleasing)
            }
        }
    }

    fun stopConference() {
        // The stop request is subscribed first. The summary upload below is a separate
        // subscription that does not wait for it.
        requestObservable(CallerStopConferenceRequest, StopConferenceOnSuccess, (CallerStopConferenceError)).addTo(compositeDisposable)
        //获取纪要信息
        if (MiriRenPS.instance.hasFlag(64)
            && !SpKeyUtil.getInstance().getMeetingContent().isNullString()) {
            // Saved content is sent only when it parses as JSON. Otherwise it is skipped and left
            // in storage.
            if (GsonUtils.isJSON(SpKeyUtil.getInstance().getMeetingContent())) {
                val summary: MeetingTagEntity = GsonUtils.fromJson<MeetingTagEntity>(
                    SpKeyUtil.getInstance().getMeetingContent(),
                    MeetingTagEntity::class.java
                )
                DebugUtils.logI(
                    "stopConference2:${MiriRenPS.conferenceConfig.currentConference.id}", 2
                )
                // Only a success handler is given for the summary upload, with no error handler.
                requestObservable(CallerStopConferenceTagRequest(summary), ClearMeetingContent).addTo(compositeDisposable)
            }
        }
    }

    fun freeConference() {
        when {
            // Same -1 check as exitConference, but here it leads to freeing the conference on the
            // server.
            MiriRenPS.conferenceId != -1 -> requestObservable(CallerFreeConferenceRequest,
                FreeConferenceSuccessHandler, (CallerFreeConferenceError)).addTo(compositeDisposable)
            else -> {
                DebugUtils.logI("CallerFreeConference", 3)
                MiriRenPS.instance.setState(PSState.CallerLeiaAccountReleasing)
            }
        }
    }

    fun freeAccount() {
        when {
            // An account id of -1 means no account is held. Unlike the conference checks, this
            // goes directly to CallerConferenceEnd instead of to releasing.
            MiriRenPS.conferenceConfig.leiaUser.id != -1 -> requestObservable(CallerFreeAccountRequest, FreeAccountSuccessHandler,
                (CallerFreeAccountError)).addTo(compositeDisposable)
            else -> {
                DebugUtils.logI("CallerFreeAccount", 3)
                MiriRenPS.instance.setState(PSState.CallerConferenceEnd)
            }
        }
    }

    /**
     * must clear Caller when Caller exit
     */
    fun clear(saveCalleeList: Boolean = true) {
        // Cancels the pending requests so their handlers no longer run. The callee list is kept by
        // default and is emptied only when saveCalleeList is false.
        compositeDisposable.clear()
        if (!saveCalleeList) {
            MiriRenPS.conferenceConfig.beCaller.clear()
        }
    }

}
