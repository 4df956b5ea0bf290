/*
 * Runs the caller side of a conference as a series of RxJava network requests, each pairing a
 * request builder with its own success and error handlers. Shared state lives on MiriRenPS:
 * conferenceConfig, conferenceId, currentNo and instance.state, which the handlers and the
 * shortcut branches here move between states. Teardown methods first test conferenceId or
 * leiaUser.id against -1; when they are unset, no request is sent and the state jumps straight to
 * a releasing or ending state. Every subscription goes into one CompositeDisposable, so clear()
 * cancels all pending steps at once.
 */
package com.cysavan.hileiaps.manager.core

import android.util.Log
import com.cysavan.hileiaps.floatview.utils.LifecycleUtils
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.data.LoginAccount
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.interceptor.SignatureUtils
import com.cysavan.hileiaps.net.model.MeetingTagEntity
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.hileiaps.utils.RomUtils
import com.cysavan.hileiaps.utils.StringUtils
import com.cysavan.hileiaps.utils.requestDefaultObservable
import com.cysavan.hileiaps.utils.requestObservable
import com.cysavan.hileiaps.utils.requestSimpleObservable
import com.cysavan.miriren.R
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.utils.GsonUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.SpKeyUtil
import com.cysavan.publiclib.utils.encrypt.MD5Utils
import io.reactivex.disposables.CompositeDisposable
import kotlin.jvm.internal.Ref

object CallerRequest {

    /**
     * Holds the subscription of every request started here; clear() disposes them all while
     * leaving the container usable for later requests.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * check the OnGoing conference
     */
    fun checkOnGoing() {
        DebugUtils.logI("check OnGoing start")
        // shared between the request and its success callback
        val deviceId = Ref.ObjectRef<String>()
        // Set before use because Ref.ObjectRef.element starts as null even though it is typed as
        // String.
        deviceId.element = ""
        ExtUtils.addTo(
            requestObservable(
                checkOnGoingRequest(deviceId),
                checkOnGoingSuccess(deviceId),
                checkOnGoingError
            ),
            compositeDisposable
        )
    }

    /**
     * start the call process
     */
    fun startCall() {
        DebugUtils.logI("CallerConferenceStart")

        // The call is refused only when both checks fail: a foreground app always proceeds, and a
        // background app proceeds when background starts are allowed.
        val isBackground = LifecycleUtils.isBackground()
        val hasBgPermission = RomUtils.isBackgroundStartAllowed(LeiaBoxUtils.getContext())
        Log.i("startCall", "state:$isBackground,$hasBgPermission")
        if (isBackground && !hasBgPermission) {
            DebugUtils.logI("application is background and no background permission")
            val errorMsg = LeiaBoxUtils.getContext()
                .getString(R.string.exception_message_background_permission)
            // After reporting code 12025 with the localized text, the state is set to
            // CallerConferenceEnd so the flow ends without navigating anywhere.
            ErrorEventManager.sendErrorMessage(12025, errorMsg)
            MiriRenPS.instance.state = PSState.CallerConferenceEnd
            return
        }

        val currentActivity = AppManager.getAppManager().currentActivity()
        if (currentActivity != null) {
            // When navigatorEngine is null, nothing happens here and the state stays as it was.
            MiriRenPS.getSDKConfig().navigatorEngine?.navigateToMakingCall(
                currentActivity,
                MiriRenPS.conferenceConfig.beCaller
            )
        } else {
            ErrorEventManager.sendErrorMessage(
                12001,
                R.string.exception_activity_is_finishing
            )
            // lastActivity is read only so it can be logged; it does not change the flow.
            val last = AppManager.getAppManager().lastActivity
            MiriRenPS.instance.state = PSState.CallerConferenceEnd
            last?.let { DebugUtils.logI("startCall LastActivity is :${it.componentName.className}", 1) }
                ?: DebugUtils.logI("startCall LastActivity is Null:")
            CallEventCore.sendFailMessage("checkOnGoing: currentActivity is null")
        }
    }

    /**
     * apply account
     */
    fun applyAccount() {
        DebugUtils.logI("CallerApplyAccount start")
        // shared between the request and its success callback
        val deviceId = Ref.ObjectRef<String>()
        deviceId.element = ""
        ExtUtils.addTo(
            requestDefaultObservable(
                applyAccountRequest(deviceId),
                applyAccountSuccess(deviceId),
                applyAccountError
            ), compositeDisposable
        )
    }

    /**
     * login the account
     */
    fun loginMiriRenAccount() {
        DebugUtils.logI("Caller loginMiriRenAccount start aesMode:${MiriRenPS.getSDKConfig().aesMode}")

        // Records when this login attempt started, in epoch milliseconds.
        MiriRenPS.externalConfig.loginMiriRenTime = System.currentTimeMillis()
        // In aesMode the mobile, configured password, timestamp and nonce are serialized to JSON
        // and sent with an MD5 of the SDK secret as the key; otherwise the fallback request is
        // used, with no payload built here.
        if (MiriRenPS.getSDKConfig().aesMode) {
            val data =
                LoginAccount(
                    MiriRenPS.conferenceConfig.leiaUser.mobile,
                    MiriRenPS.getSDKConfig().loginPassword,
                    SignatureUtils.getTimestamp(),
                    SignatureUtils.getNonce()
                )
            val content = GsonUtils.toJson(data)
            val key = MD5Utils.md5(MiriRenPS.getSDKConfig().secret)
            ExtUtils.addTo(requestSimpleObservable(loginMiriRenAccountRequest(content, key)), compositeDisposable)
        } else {
            ExtUtils.addTo(requestSimpleObservable(loginMiriRenAccountFallback), compositeDisposable)
        }
    }

    /**
     * apply conference
     */
    fun applyConference() {
        DebugUtils.logI("applyConference start callResolution:${MiriRenPS.conferenceConfig.callResolution}")
        ExtUtils.addTo(
            requestDefaultObservable(
                applyConferenceRequest,
                applyConferenceSuccess,
                applyConferenceError
            ), compositeDisposable
        )
    }

    /**
     * addMember
     */
    fun addMember() {
        DebugUtils.logI("addMember start")
        // memberList keeps order and duplicates, but associateBy keeps only the last name for a
        // repeated userID. For example, entries (a, X) and (a, Y) give memberList [a, a] and the
        // map {a: Y}.
        val memberList = MiriRenPS.conferenceConfig.beCaller.map { it.userID }
        val beCallerInfo = MiriRenPS.conferenceConfig.beCaller.associateBy({ it.userID }, { it.name })

        val multiInvite = StringUtils.connectString(memberList)
        val multiInviter = GsonUtils.toJson(beCallerInfo)
        ExtUtils.addTo(
            requestDefaultObservable(
                { apiService.inviteMembers(MiriRenPS.conferenceId.toString(), MiriRenPS.currentNo, multiInvite, multiInviter) },
                addMemberSuccess,
                addMemberError
            ), compositeDisposable
        )
    }

    /**
     * startConference
     */
    fun startConference() {
        // Under flag 64, the stored meeting content is emptied before starting, because
        // stopConference reads that same content under the same flag.
        if (MiriRenPS.instance.hasFlag(64)) {
            SpKeyUtil.getInstance().setMeetingContent("")
        }
        val conferenceConfig = MiriRenPS.conferenceConfig
        DebugUtils.logI("Caller startConference roomId:${conferenceConfig.roomId}", 1)
        ExtUtils.addTo(
            requestObservable(
                startConferenceRequest(conferenceConfig),
                startConferenceSuccess,
                startConferenceError
            ), compositeDisposable
        )
    }

    /**
     * cancel the conference
     */
    fun cancelConference() {
        DebugUtils.logI("CallerCancelConference", 1)
        val conferenceConfig = MiriRenPS.conferenceConfig
        // Without a conferenceId, the state depends on the account: a non-empty mobile leads to
        // account release, while an empty one ends the conference directly.
        if (MiriRenPS.conferenceId != -1) {
            ExtUtils.addTo(
                requestObservable(
                    cancelConferenceRequest(conferenceConfig),
                    cancelConferenceSuccess,
                    cancelConferenceError
                ), compositeDisposable
            )
        } else {
            if (conferenceConfig.leiaUser.mobile.isNotEmpty()) {
                DebugUtils.logI("CallerCancelConference", 4)
                MiriRenPS.instance.state = PSState.CallerLeiaAccountReleasing
            } else {
                DebugUtils.logI("CallerCancelConference", 5)
                MiriRenPS.instance.state = PSState.CallerConferenceEnd
            }
        }
    }

    /**
     * Leaves the current conference by request; without a conferenceId it always moves to
     * CallerLeiaAccountReleasing, unlike cancelConference, which can end directly.
     */
    fun exitConference() {
        if (MiriRenPS.conferenceId != -1) {
            ExtUtils.addTo(
                requestObservable(
                    exitConferenceRequest,
                    exitConferenceSuccess,
                    exitConferenceError
                ), compositeDisposable
            )
        } else {
            DebugUtils.logI("CallerExitConference", 3)
            MiriRenPS.instance.state = PSState.CallerLeiaAccountReleasing
        }
    }

    /**
     * stop the conference
     */
    fun stopConference() {
        // The stop request is sent unconditionally, with no conferenceId check, and it runs
        // alongside any tag request below rather than before it.
        ExtUtils.addTo(
            requestObservable(stopConferenceRequest, stopConferenceSuccess, stopConferenceError),
            compositeDisposable
        )
        // The tag request is added only when flag 64 is set and the stored content is both
        // non-null and valid JSON. The content is read from SpKeyUtil once for each check and once
        // more for parsing.
        if (MiriRenPS.instance.hasFlag(64) &&
            !ExtUtils.isNullString(SpKeyUtil.getInstance().getMeetingContent()) &&
            GsonUtils.isJSON(SpKeyUtil.getInstance().getMeetingContent())
        ) {
            val meetingTag = GsonUtils.fromJson(
                SpKeyUtil.getInstance().getMeetingContent(),
                MeetingTagEntity::class.java
            )
            DebugUtils.logI("stopConference2:" + MiriRenPS.conferenceConfig.currentConference.id, 2)
            // Only an error handler is supplied for this request, so a successful tag stop changes
            // no state here.
            ExtUtils.addTo(
                requestObservable(
                    stopConferenceTagRequest(meetingTag),
                    stopConferenceTagError
                ),
                compositeDisposable
            )
        }
    }

    /**
     * free the conference
     */
    fun freeConference() {
        if (MiriRenPS.conferenceId != -1) {
            ExtUtils.addTo(
                requestObservable(
                    freeConferenceRequest,
                    freeConferenceSuccess,
                    freeConferenceError
                ),
                compositeDisposable
            )
        } else {
            DebugUtils.logI("CallerFreeConference", 3)
            MiriRenPS.instance.state = PSState.CallerLeiaAccountReleasing
        }
    }

    /**
     * free the Account
     */
    fun freeAccount() {
        // This check is keyed on the account id rather than the conference id; with no account it
        // ends the conference instead of releasing.
        if (MiriRenPS.conferenceConfig.leiaUser.id != -1) {
            ExtUtils.addTo(
                requestObservable(freeAccountRequest, freeAccountSuccess, freeAccountError),
                compositeDisposable
            )
        } else {
            DebugUtils.logI("CallerFreeAccount", 3)
            MiriRenPS.instance.state = PSState.CallerConferenceEnd
        }
    }

    /**
     * Cancels all pending requests, so their handlers no longer update state. By default beCaller
     * is kept so the callee list survives; passing false empties it.
     */
    fun clear(saveCalleeList: Boolean = true) {
        compositeDisposable.clear()
        if (!saveCalleeList) {
            MiriRenPS.conferenceConfig.beCaller.clear()
        }
    }
}
