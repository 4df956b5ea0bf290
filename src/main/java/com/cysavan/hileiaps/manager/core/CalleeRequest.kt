/*
 * Handles the callee side of a conference call. When a call arrives it follows either the
 * join-by-code path or the ringing path, refuses the call if the app cannot start from the
 * background, opens the next screen, and starts a one-second timer. On each tick the timer fetches
 * conference detail and hangs up on a timeout, on too few members, or after repeated server
 * failures. The remaining steps (choose, apply account, log in, enter, start, wait for channel,
 * cancel, exit, free, stop) each send one request and then move the shared MiriRenPS state
 * forward. Two fields are shared between the timer ticks and the request callbacks:
 * checkWaitingValid stops a new poll while one is in flight, and waitingServerCounter counts
 * consecutive failures; clear() resets both and cancels the timer and all pending requests.
 */
package com.cysavan.hileiaps.manager.core

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.manager.IMManager
import com.cysavan.miriren.R
import com.cysavan.hileiaps.floatview.utils.LifecycleUtils
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.manager.data.LoginAccount
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.api.ApiManager
import com.cysavan.hileiaps.net.api.AppException
import com.cysavan.hileiaps.net.interceptor.SignatureUtils
import com.cysavan.hileiaps.net.model.MeetingTagEntity
import com.cysavan.hileiaps.ui.base.BasePSActivity
import com.cysavan.hileiaps.ui.base.IPSActivity
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.hileiaps.utils.addTo
import com.cysavan.hileiaps.utils.RomUtils
import com.cysavan.hileiaps.utils.requestDefaultObservable
import com.cysavan.hileiaps.utils.requestObservable
import com.cysavan.hileiaps.utils.requestSimpleObservable
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.utils.AMUtils
import com.cysavan.publiclib.utils.GsonUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.SpKeyUtil
import com.cysavan.publiclib.utils.encrypt.MD5Utils
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * A single process-wide object, so the timer, counters and request set below are shared by every
 * caller of these methods.
 */
@SuppressLint("CheckResult")
object CalleeRequest {

    /**
     * Collects every request subscription passed to addTo; clear() calls
     * CompositeDisposable.clear, which cancels pending requests but still accepts new ones
     * afterwards.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Holds the one-second polling timer started by checkComingCallTimeout or
     * checkJoinCallTimeout; it is released by disposableCheckWaiting when the state leaves the
     * watched range, or by clear().
     */
    private var disposable: Disposable? = null

    //是否检测 等待接通超时时无效
    internal var checkWaitingValid = true

    //等待服务器返回时的循环次数
    internal var waitingServerCounter = 0

    /**
     * Entry point for an incoming call, and it needs a current activity. Without one, it reports
     * error 11001, marks the callee as refused and sends a fail message. With one, it picks the
     * join or ringing path, applies the background-start check, starts the matching timeout timer
     * and navigates.
     */
    @SuppressLint("MissingPermission")
    fun showComingCall() {
        DebugUtils.logI("showComingCall",1)
        val currentActivity = AppManager.getAppManager().currentActivity()
        if (currentActivity != null) {
            // With needJoin set, the call is joined by conference code, and no current conference
            // or incoming event is set up here.
            if (MiriRenPS.conferenceConfig.needJoin){
                EventManager.callJoinByCode(MiriRenPS.conferenceId)
            }else{
                // The first wanted conference becomes the current one, so wantedConferences must
                // hold at least one entry on this path.
                MiriRenPS.conferenceConfig.currentConference = MiriRenPS.conferenceConfig.wantedConferences[0]
                DebugUtils.logI(
                    "comingCall currentConference:" + MiriRenPS.conferenceConfig.currentConference
                )
                // callResolution falls back to 100 when the conference has no setting or the
                // setting has no resolution.
                MiriRenPS.conferenceConfig.callResolution = MiriRenPS.conferenceConfig.currentConference.setting?.resolution ?: 100
                if (MiriRenPS.conferenceConfig.currentConference.members.isNotEmpty()){
                    // Looks for the member whose memberID equals currentNo; the incoming event
                    // carries that member's callerID, and if no member matches, no incoming event
                    // is sent.
                    val conferenceMember = MiriRenPS.conferenceConfig.currentConference.members.firstOrNull {
                        it.memberID == MiriRenPS.currentNo
                    }
                    conferenceMember?.run {
                        EventManager.callStateIncoming(MiriRenPS.conferenceId, callerID)
                    }
                }
            }
            // This check runs after the join or incoming event has already gone out. If the app is
            // in the background and the ROM forbids background starts, the call is declined with
            // reason 8, marked refused, and the method returns before any timer or navigation.
            if (LifecycleUtils.isBackground() && !RomUtils.isBackgroundStartAllowed(LeiaBoxUtils.getContext())) {
                DebugUtils.logI("application is background and no background permission")
                val errorString = LeiaBoxUtils.getContext().getString(R.string.exception_message_background_permission)
                ErrorEventManager.sendErrorMessage(12025,errorString)
                EventManager.callStateDeclined(MiriRenPS.conferenceId,
                    MiriRenPS.currentNo,8)
                MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
                return
            }
            if (MiriRenPS.conferenceConfig.needJoin){
                // The timer starts only if the state is CalleeConferenceComingCall at this moment;
                // see checkJoinCallTimeout.
                checkJoinCallTimeout()
                MiriRenPS.sdkConfig.navigatorEngine?.run {
                    navigateToJoinMeeting(currentActivity)
                }
                // On the join path the screen is woken and unlocked after navigating; on the
                // ringing path below, this happens before navigating.
                AMUtils.wakeUpAndUnlock()
            }else{
                DebugUtils.logI("navigateToComingCall",1)
                //检测来电超时
                checkComingCallTimeout()
                AMUtils.wakeUpAndUnlock()
                MiriRenPS.sdkConfig.navigatorEngine?.run {
                    navigateToComingCall(currentActivity)
                }
            }
            // Settings.canDrawOverlays exists only from API 23 (M), so older versions get a fixed
            // text instead of the permission result.
            val floatPermissionDes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                "hasFloatPermission:" + Settings.canDrawOverlays(LeiaBoxUtils.getContext())
            } else {
                "Less than VERSION_CODES.M"
            }
            // The overlay-permission text is formatted into the ps_receive_incoming resource and
            // sent as an info message, on both the join and ringing paths.
            val infoMessage = String.format(LeiaBoxUtils.getContext().getString(R.string.ps_receive_incoming),
                floatPermissionDes)
            CallEventCore.sendInfoMessage(infoMessage)
        } else {
            ErrorEventManager.sendErrorMessage(11001,
                R.string.exception_activity_is_finishing)
            // lastActivity is only logged for diagnosis; the call has already been refused by this
            // point.
            val lastActivity = AppManager.getAppManager().lastActivity
            //被叫状态变更接口
            MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
            if (lastActivity != null) {
                DebugUtils.logI("chooseConference LastActivity is :" + lastActivity.componentName.className)
            } else {
                DebugUtils.logI("chooseConference LastActivity is Null:")
            }
            CallEventCore.sendFailMessage("showComingCall currentActivity is Null")
        }
    }

    /**
     * Resets waitingCounter so the timeout counts from now. Observable.interval(0, 1, SECONDS)
     * fires once immediately and then every second, on RxJava's computation scheduler by default,
     * so each tick runs off the main thread.
     */
    private fun checkComingCallTimeout(){
        if (MiriRenPS.state == PSState.CalleeConferenceComingCall) {
            MiriRenPS.conferenceConfig.waitingCounter = 0
            disposable = Observable.interval(0, 1, TimeUnit.SECONDS).subscribe {
                checkCalleeUpdateState()
            }
        }
    }

    /**
     * Same as checkComingCallTimeout, but each tick runs checkJoinUpdateState, which watches the
     * wider range ending at JoinMeetingWaitingJoinChannel.
     */
    private fun checkJoinCallTimeout(){
        if (MiriRenPS.state == PSState.CalleeConferenceComingCall) {
            MiriRenPS.conferenceConfig.waitingCounter = 0
            disposable = Observable.interval(0, 1, TimeUnit.SECONDS).subscribe {
                checkJoinUpdateState()
            }
        }
    }

    /**
     * Disposes the timer and drops the reference, so a repeated call, or one after clear(), does
     * nothing.
     */
    private fun disposableCheckWaiting() {
        if (disposable != null) {
            disposable?.dispose()
            disposable = null
        }
    }

    private fun inComingState(): Boolean {
        // A range test that depends on the ordering of PSState values: every state from
        // CalleeConferenceComingCall through CalleeConferenceWaitingJoinChannel counts as
        // incoming.
        return MiriRenPS.state >= PSState.CalleeConferenceComingCall && MiriRenPS.state <= PSState.CalleeConferenceWaitingJoinChannel;
    }

    internal fun inJoinState(): Boolean {
        // The same lower bound as inComingState, with a wider upper bound of
        // JoinMeetingWaitingJoinChannel; the join timer uses it.
        return MiriRenPS.state >= PSState.CalleeConferenceComingCall && MiriRenPS.state <= PSState.JoinMeetingWaitingJoinChannel;
    }

    /**
     * 检测会议状态
     */
    private fun checkCalleeUpdateState() {
        // Once the state has moved out of the incoming range, the timer stops itself from inside
        // its own tick.
        if (!inComingState()) {
            //如果检测到了会议状态，释放全局的定时器
            disposableCheckWaiting()
            return
        }
        // Because || short-circuits, checkWaitingTimeout is skipped while a request is in flight,
        // so those ticks do not add to waitingCounter. For example, with calleeTimeoutCount 30 and
        // slow responses, the timeout can take longer than 30 seconds.
        if (!checkWaitingValid || checkWaitingTimeout()) {
            //如果已经进入到其他方法中，直接返回
            return
        }
        // The ringing state is tested first. Both branches send the same conference-detail request
        // and clear the gate inside the request block, so later ticks skip until the request
        // succeeds or fails.
        if (waitingForAnswerState()) {
            requestObservable({
                checkWaitingValid = false
                ApiManager.getConferenceDetail(MiriRenPS.conferenceId)
            }, { conference ->
                //获取会议状态成功
                waitingServerCounter = 0
                // Fewer than two members means at most this callee is left, so the incoming call
                // is ended.
                if (conference.members.size < 2) {
                    //如果只剩自己一个成员，也取消
                    hungUpComingCallFewerMembers()
                }
                // The gate reopens only after a successful response; the failure path reopens it
                // in checkCalleeUpdateStateException.
                checkWaitingValid = true
            }, { exception: AppException ->
                checkCalleeUpdateStateException(exception)
            }).addTo(compositeDisposable)
        } else if (waitingForEnterChannelState()) {
            requestObservable({
                checkWaitingValid = false
                ApiManager.getConferenceDetail(MiriRenPS.conferenceId)
            }, { conference ->
                //获取会议状态成功
                waitingServerCounter = 0
                if (conference.members.size < 2) {
                    //如果只剩自己一个成员，也取消
                    hungUpComingCallFewerMembers()
                }
                checkWaitingValid = true
            }, { exception: AppException ->
                checkCalleeUpdateStateException(exception)
            }).addTo(compositeDisposable)
        }
    }

    internal fun waitingForAnswerState(): Boolean {
        // True only while the phone is ringing and the user has not yet answered.
        return MiriRenPS.state == PSState.CalleeConferenceComingCall
    }

    internal fun waitingForEnterChannelState(): Boolean {
        // Range from CalleeConferenceComing through CalleeConferenceWaitingJoinChannel; this is
        // the only range in which checkWaitingTimeout counts ticks.
        return MiriRenPS.state >= PSState.CalleeConferenceComing && MiriRenPS.state <= PSState.CalleeConferenceWaitingJoinChannel
    }

    /**
     * Counts consecutive failures and reopens the gate. A success resets the count to 0. After
     * failures 1 and 2 the counter is 2 and nothing happens; the third makes it 3 (> 2) and ends
     * the call. Every failure is also reported as a network exception. The join timer uses this
     * method too, so its failure streak also ends through hungUpComingCallFewerMembers.
     */
    internal fun checkCalleeUpdateStateException(exception: AppException) {
        waitingServerCounter++
        checkWaitingValid = true
        if (waitingServerCounter > 2) {
            DebugUtils.loge("checkComingCall checkConferenceState errorMsg:" + exception.errorMsg,
                2)
            //在来电状态
            hungUpComingCallFewerMembers()
        }
        EventManager.netWorkException("checkCalleeUpdateState", exception.errCode,
            exception.errorMsg)
    }
    /**
     * 来电过程中发起会议取消
     */
    internal fun comingCallCancel() {
        // Reports error 11013, declines with reason 6 and sends a fail message. A ringing call
        // moves straight to CalleeConferenceEnd. Outside the account-apply, account-login and
        // enter states, the callee is marked refused. In those three states only isHangup is set,
        // and the state is left as it is.
        DebugUtils.logI("来电结束：comingCallCancel")
        val error_message = LeiaBoxUtils.getContext().getString(R.string.exception_message_conference_finish)
        ErrorEventManager.sendErrorMessage(11013,error_message)
        EventManager.callStateDeclined(MiriRenPS.conferenceId,
            MiriRenPS.currentNo,6)
        CallEventCore.sendFailMessage(error_message)
        if (MiriRenPS.state == PSState.CalleeConferenceComingCall) {
            MiriRenPS.instance.setState(PSState.CalleeConferenceEnd)
        } else if (MiriRenPS.state != PSState.CalleeLeiaAccountApply &&
            MiriRenPS.state != PSState.CalleeLeiaAccountLogin &&
            MiriRenPS.state != PSState.CalleeConferenceEnter) {
            MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
        } else {
            MiriRenPS.conferenceConfig.isHangup = true
        }
    }

    /**
     * Runs the same steps as comingCallCancel and is called by the polling paths when members drop
     * below two or the server keeps failing.
     */
    internal fun hungUpComingCallFewerMembers() {
        DebugUtils.logI("来电结束：hungUpComingCallFewerMembers",1)
        val error_message = LeiaBoxUtils.getContext().getString(R.string.exception_message_conference_finish)
        ErrorEventManager.sendErrorMessage(11013,error_message)
        EventManager.callStateDeclined(MiriRenPS.conferenceId,
            MiriRenPS.currentNo,6)
        CallEventCore.sendFailMessage(error_message)
        if (MiriRenPS.state == PSState.CalleeConferenceComingCall) {
            MiriRenPS.instance.setState(PSState.CalleeConferenceEnd)
        } else if (MiriRenPS.state != PSState.CalleeLeiaAccountApply &&
            MiriRenPS.state != PSState.CalleeLeiaAccountLogin &&
            MiriRenPS.state != PSState.CalleeConferenceEnter) {
            MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
        } else {
            MiriRenPS.conferenceConfig.isHangup = true
        }
    }

    /**
     * Counts ticks only inside waitingForEnterChannelState. With calleeTimeoutCount 30, the
     * counter goes from 0 to 30 on the 30th counted tick, and 30 >= 30 declines the call with
     * reason 2, sets the Timeout state and returns true, so that tick sends no request.
     */
    private fun checkWaitingTimeout(): Boolean {
        DebugUtils.logI("checkWaitingTimeout state:" + MiriRenPS.state)
        if (!waitingForEnterChannelState()) {
            return false
        }
        DebugUtils.logI("checkWaitingTimeout:" + MiriRenPS.conferenceConfig.waitingCounter)
        MiriRenPS.conferenceConfig.waitingCounter++
        if (MiriRenPS.conferenceConfig.waitingCounter >= MiriRenPS.sdkConfig.calleeTimeoutCount) {
            DebugUtils.logI("接听超时")
            val error_message = LeiaBoxUtils.getContext().getString(R.string.exception_message_callee_timeout)
            ErrorEventManager.sendErrorMessage(11013,error_message)
            //超时还没有接听，直接取消会议
            EventManager.callStateDeclined(MiriRenPS.conferenceId,
                MiriRenPS.currentNo,2)
            MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateTimeout)
            CallEventCore.sendFailMessage(error_message)
            return true
        }
        return false
    }

    /**
     * The join version counts inside the wider inJoinState range. For integers, >
     * calleeTimeoutCount - 1 is the same as >= calleeTimeoutCount, so with a count of 30 the 30th
     * counted tick (30 > 29) times out with error 11014.
     */
    private fun checkWaitingJoinTimeout(): Boolean {
        DebugUtils.logI("checkWaitingJoinTimeout state:" + MiriRenPS.state)
        if (!inJoinState()) {
            return false
        }
        MiriRenPS.conferenceConfig.waitingCounter++
        if (MiriRenPS.conferenceConfig.waitingCounter > MiriRenPS.sdkConfig.calleeTimeoutCount -1) {
            DebugUtils.logI("加入会议超时",1)
            val error_message = LeiaBoxUtils.getContext().getString(R.string.exception_message_join_timeout)
            ErrorEventManager.sendErrorMessage(11014,error_message)
            //超时还没有加入，直接取消会议
            EventManager.callStateDeclined(MiriRenPS.conferenceId,
                MiriRenPS.currentNo,2)
            MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateTimeout)
            CallEventCore.sendFailMessage(error_message)
            return true
        }
        return false
    }

    /**
     * The timer tick for the join path: stop when out of range, skip while a request is in flight
     * or on timeout, otherwise poll the member count.
     */
    private fun checkJoinUpdateState() {
        if (!inJoinState()) {
            //如果检测到了会议状态，释放全局的定时器
            disposableCheckWaiting()
            return
        }
        if (!checkWaitingValid || checkWaitingJoinTimeout()) {
            //如果已经进入到其他方法中，直接返回
            return
        }
        if (MiriRenPS.state <= PSState.JoinMeetingWaitingJoinChannel){
            requestObservable({
                checkWaitingValid = false
                ApiManager.getConferenceDetail(MiriRenPS.conferenceId)
            }, { conference ->
                //获取会议状态成功
                waitingServerCounter = 0
                // On the join path, a single remaining member ends the call through
                // hungUpJoinCallFewerMembers rather than the incoming-call version.
                if (conference.members.size < 2) {
                    //如果只剩自己一个成员，也取消
                    hungUpJoinCallFewerMembers()
                }
                checkWaitingValid = true
            }, { exception: AppException ->
                checkCalleeUpdateStateException(exception)
            }).addTo(compositeDisposable)
        }
    }

    /**
     * Unlike hungUpComingCallFewerMembers, this sends network tip 11066 instead of an error
     * message, and moves straight to CalleeConferenceEnd from any of three early states:
     * ComingCall, Coming and WaitingUserChoose.
     */
    internal fun hungUpJoinCallFewerMembers() {
        DebugUtils.logI("来电结束：hungUpJoinCallFewerMembers",1)
        val error_message = LeiaBoxUtils.getContext().getString(R.string.exception_message_conference_finish)
        ErrorEventManager.sendNetworkTips(11066)
        EventManager.callStateDeclined(MiriRenPS.conferenceId,
            MiriRenPS.currentNo,6)
        CallEventCore.sendFailMessage(error_message)
        if (MiriRenPS.state == PSState.CalleeConferenceComingCall ||
            MiriRenPS.state == PSState.CalleeConferenceComing ||
            MiriRenPS.state == PSState.CalleeConferenceWaitingUserChoose) {
            MiriRenPS.instance.setState(PSState.CalleeConferenceEnd)
        } else if (MiriRenPS.state != PSState.CalleeLeiaAccountApply &&
            MiriRenPS.state != PSState.CalleeLeiaAccountLogin &&
            MiriRenPS.state != PSState.CalleeConferenceEnter) {
            MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
        } else {
            MiriRenPS.conferenceConfig.isHangup = true
        }
    }
    /**
     * 被叫来电状态
     */
    fun comingCall() {
        DebugUtils.logI("CalleeConferenceComing start")
        // While paused: if conferences are waiting, the call is declined with reason 4 and marked
        // paused. If none are waiting, the pause mark is cleared and the state returns to
        // MainPaused. Both cases return before the user-choice state.
        if (MiriRenPS.pauseMark) {
            if (MiriRenPS.conferenceConfig.wantedConferences.isNotEmpty()) {
                ErrorEventManager.sendErrorMessage(11002,
                    R.string.exception_sdk_pause_state)
                EventManager.callStateDeclined(MiriRenPS.conferenceId,
                    MiriRenPS.currentNo,4)
                MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStatePaused)
                CallEventCore.sendFailMessage("CalleeConferenceComing :" + LeiaBoxUtils.getContext()
                    .getString(R.string.exception_sdk_pause_state))
            } else{
                MiriRenPS.pauseMark = false
                //暂停状态变回主状态
                MiriRenPS.instance.changeState(PSState.MainPaused)
            }
            return
        }
        // Auto-answer needs all three settings: the SDK flag, the conference's autoAnswer equal to
        // "1", and the external waiting mode. Then only autoAnswerMode is reset and the state
        // machine is not run here. In every other case the state machine runs.
        MiriRenPS.instance.changeState(PSState.CalleeConferenceWaitingUserChoose)
        if (MiriRenPS.sdkConfig.autoAnswerEnabled &&
            MiriRenPS.conferenceConfig.currentConference.autoAnswer == "1" &&
            MiriRenPS.externalConfig.autoAnswerWaitingMode) {
            //自动接听相关参数重置
            MiriRenPS.externalConfig.autoAnswerMode = false
        } else {
            //进入状态机
            MiriRenPS.instance.stateMachine()
        }
    }

    /**
     * 选择会议
     */
    fun chooseConference() {
        DebugUtils.logI("chooseConference start")

        MiriRenPS.conferenceConfig.run {
            // A missing channel ID or key becomes an empty string. waitingJoinChannel later tests
            // these room values before navigating.
            roomId = currentConference.channelID.orEmpty()
            roomKey = currentConference.channelKey.orEmpty()
        }

        DebugUtils.logI("joinConference channelId:" + MiriRenPS.conferenceConfig.currentConference.channelID,
            1)
        DebugUtils.logI("joinConference channelKey:" + MiriRenPS.conferenceConfig.currentConference.channelKey,
            1)
        // Choosing a conference only copies the channel values; applying for the account is left
        // to the next state.
        MiriRenPS.instance.setState(PSState.CalleeLeiaAccountApply)
    }

    /**
     * 申请sdk账号
     */
    fun applyAccount() {
        DebugUtils.logI("CalleeApplyAccount start")
        var deviceId = ""
        // On success the account is stored, isHangup is cleared for the new attempt, and the state
        // moves to login. On failure only a network exception is reported and the state does not
        // change.
        requestDefaultObservable({
            ApiManager.applyAccount(deviceId)
        }, { leiaUser ->
            //申请sdk成功
            MiriRenPS.conferenceConfig.leiaUser = leiaUser
            MiriRenPS.conferenceConfig.isHangup = false
            DebugUtils.logI("applyAccount no:" + MiriRenPS.currentNo + " deviceId:" + deviceId)
            MiriRenPS.instance.setState(PSState.CalleeLeiaAccountLogin)
        }, { exception: AppException ->
            EventManager.netWorkException("applyAccount", exception.errCode, exception.errorMsg)
        }).addTo(compositeDisposable)
    }

    /**
     * 登录sdk账号
     */
    fun loginMiriRenAccount() {
        DebugUtils.logI("Callee loginMiriRenAccount start aesMode:" + MiriRenPS.sdkConfig.aesMode)
        // Records when the login started, before either request form is sent.
        MiriRenPS.externalConfig.loginMiriRenTime = System.currentTimeMillis()
        // In aesMode, mobile, password, timestamp and nonce are serialized to JSON and sent with
        // the MD5 of the configured secret as the sign. Otherwise mobile and password are sent as
        // separate values. Neither call adds handlers here.
        if (MiriRenPS.sdkConfig.aesMode) {
            val loginAccount = LoginAccount(MiriRenPS.conferenceConfig.leiaUser.mobile,
                MiriRenPS.sdkConfig.loginPassword, SignatureUtils.getTimestamp(),
                SignatureUtils.getNonce())
            val gson = GsonUtils.toJson(loginAccount)
            var sign = MD5Utils.md5(MiriRenPS.sdkConfig.secret)
            requestSimpleObservable({
                ApiManager.loginMiriRenAccount(gson, sign)
            }).addTo(compositeDisposable)
        } else {
            requestSimpleObservable({
                ApiManager.loginMiriRenAccount(MiriRenPS.conferenceConfig.leiaUser.mobile,
                    MiriRenPS.sdkConfig.loginPassword)
            }).addTo(compositeDisposable)
        }
    }

    /**
     * 进入会议
     */
    fun enterConference() {
        DebugUtils.logI("Callee enterConference conferenceId:" + MiriRenPS.conferenceConfig.currentConference.id)

        // An id of -1 means there is no conference to enter. Success is handled by
        // EnterConferenceSucceeded, and failure marks a system error.
        if (MiriRenPS.conferenceConfig.currentConference.id != -1) {
            requestObservable({
                ApiManager.enterConference(MiriRenPS.conferenceConfig.currentConference.id)
            }, EnterConferenceSucceeded, { exception: AppException ->
                MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateSystemError)
                EventManager.netWorkException("enterConference", exception.errCode, exception.errorMsg)
            }).addTo(compositeDisposable)
        } else {
            // With no conference id, this only acts in CalleeConferenceEnter: it sends tip 11006,
            // declines with reason 3 and marks a system error.
            if (MiriRenPS.state != PSState.CalleeConferenceEnter) {
                return
            }
            val error_message = LeiaBoxUtils.getContext().getString(R.string.exception_message_enter_conference)
            val errorMessage = String.format(error_message,LeiaBoxUtils.getContext().getString(R.string.exception_message_id_not_found))
            ErrorEventManager.sendNetworkTips(11006)
            EventManager.callStateDeclined(MiriRenPS.conferenceConfig.currentConference.id,
                MiriRenPS.sdkConfig.currentInfo.no,3)
            MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateSystemError)
            CallEventCore.sendFailMessage(errorMessage)
        }
    }

    /**
     * 开启会议
     */
    fun startConference() {
        val conferenceConfig = MiriRenPS.conferenceConfig
        DebugUtils.logI("Callee startConference channelKey:" + MiriRenPS.conferenceConfig.roomKey)
        // With flag 64, stored meeting content is cleared when the conference starts;
        // stopConference later reads that same stored content.
        if(MiriRenPS.instance.hasFlag(64)){
            SpKeyUtil.getInstance().setMeetingContent("")
        }
        requestObservable({
            ApiManager.startConference(conferenceConfig.currentConference.id)
        }, StartConferenceSucceeded, { exception: AppException ->
            EventManager.netWorkException("startConference", exception.errCode, exception.errorMsg)
        }).addTo(compositeDisposable)
    }

    fun waitingJoinChannel() {
        // An empty session id selects the channel path; a non-empty one accepts the call by
        // session instead.
        if (ExtUtils.isNullString(MiriRenPSManager.CONFERENCE_CONFIG.mSessionId)){
            if (!ExtUtils.isNullString(MiriRenPS.conferenceConfig.roomId) &&
                !ExtUtils.isNullString(MiriRenPS.conferenceConfig.roomKey)) {
                val imState = LeiaBoxEngine.getInstance().imManager().getIMState()
                // Navigation needs a connected IM. Otherwise the state is set to wait for IM, and
                // no request or navigation happens.
                if (imState == IMManager.IMState.IM_CONNECTED_STATE) {
                    //登录会议
                    val currentActivity = AppManager.getAppManager().currentActivity()
                    DebugUtils.logI("navigateToInCallByChannelId",2)
                    // The same background-start guard as in showComingCall, applied again because
                    // the app may have gone to the background since the call rang.
                    if (LifecycleUtils.isBackground() && !RomUtils.isBackgroundStartAllowed(LeiaBoxUtils.getContext())) {
                        DebugUtils.logI("application is background and no background permission")
                        val errorString = LeiaBoxUtils.getContext().getString(R.string.exception_message_background_permission)
                        ErrorEventManager.sendErrorMessage(12025,errorString)
                        EventManager.callStateDeclined(MiriRenPS.conferenceId,
                            MiriRenPS.currentNo,8)
                        MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
                        return
                    }
                    // roomKey must parse as an Int here, because toInt() throws on any other text.
                    MiriRenPSManager.SDK_CONFIG.navigatorEngine?.run {
                        navigateToInCallByChannelId(currentActivity,
                            MiriRenPSManager.CONFERENCE_CONFIG.roomId,
                            MiriRenPSManager.CONFERENCE_CONFIG.roomKey.toInt())
                    }
                    // After navigating to the call screen, the ringing screen is closed, but only
                    // when a navigator engine is set.
                    if (currentActivity is BasePSActivity && currentActivity.isComingCallActivity()) {
                        if (null != MiriRenPSManager.SDK_CONFIG.navigatorEngine) {
                            (currentActivity as IPSActivity).finishCallActivity()
                        } else {
                            DebugUtils.loge("navigatorEngine is not implements", 2)
                        }
                    } else {
                        DebugUtils.logI("navigateToInCallByChannelId currentActivity:" + currentActivity?.javaClass?.name,
                            2)
                    }
                } else {
                    MiriRenPSManager.STATE = PSState.CalleeConferenceJoinConferenceWaitingForIM
                }
            } else {
                // Without a room id or key, nothing navigates; the state changes to wait for IM
                // only if IM is not connected.
                val imState = LeiaBoxEngine.getInstance().imManager().getIMState()
                if (imState != IMManager.IMState.IM_CONNECTED_STATE) {
                    MiriRenPSManager.STATE = PSState.CalleeConferenceJoinConferenceWaitingForIM
                }
            }

        }else{
            acceptMiriRenCall()
        }
    }


    fun acceptMiriRenCall(){
        requestSimpleObservable({
            ApiManager.acceptCall(MiriRenPSManager.CONFERENCE_CONFIG.mSessionId)
        }).addTo(compositeDisposable)
    }

    /**
     * 发起会议取消,主动拒绝
     */
    fun cancelConference() {
        // Success and failure both move to account release, so a failed cancel still ends the
        // flow.
        if (MiriRenPS.conferenceId != -1) {
            requestObservable({
                ApiManager.cancelConference(MiriRenPS.conferenceId)
            }, {
                MiriRenPS.instance.setState(PSState.CalleeLeiaAccountReleasing)
            }, { exception: AppException ->
                EventManager.netWorkException("cancelConference", exception.errCode, exception.errorMsg)
                MiriRenPS.instance.setState(PSState.CalleeLeiaAccountReleasing)
            }).addTo(compositeDisposable)
        } else {
            // Without a conference id, this acts only in CalleeConferenceCancel: it releases the
            // account if one was applied for (non-empty mobile), and otherwise ends the flow
            // directly.
            if (MiriRenPS.state != PSState.CalleeConferenceCancel) {
                return
            }
            if (MiriRenPS.conferenceConfig.leiaUser.mobile.isNotEmpty()) {
                MiriRenPS.instance.setState(PSState.CalleeLeiaAccountReleasing)
            } else {
                MiriRenPS.instance.setState(PSState.CalleeConferenceEnd)
            }
        }
    }

    /**
     * 离开会议
     */
    fun exitConference() {
        // Same pattern as cancelConference: both outcomes release the account if one exists, else
        // end; without an id it acts only in CalleeConferenceExit.
        MiriRenPS.conferenceConfig.run {
            if (currentConference.id != -1) {
                requestObservable({
                    ApiManager.exitConference(currentConference.id)
                }, {
                    if (!ExtUtils.isNullString(leiaUser.mobile)) {
                        MiriRenPS.instance.setState(PSState.CalleeLeiaAccountReleasing)
                    } else {
                        MiriRenPS.instance.setState(PSState.CalleeConferenceEnd)
                    }
                }, { exception: AppException ->
                    EventManager.netWorkException("exitConference", exception.errCode, exception.errorMsg)
                    if (!ExtUtils.isNullString(leiaUser.mobile)) {
                        MiriRenPS.instance.setState(PSState.CalleeLeiaAccountReleasing)
                    } else {
                        MiriRenPS.instance.setState(PSState.CalleeConferenceEnd)
                    }
                }).addTo(compositeDisposable)
            } else {
                if (MiriRenPS.state != PSState.CalleeConferenceExit) {
                    return
                }
                if (!ExtUtils.isNullString(leiaUser.mobile)) {
                    MiriRenPS.instance.setState(PSState.CalleeLeiaAccountReleasing)
                } else {
                    MiriRenPS.instance.setState(PSState.CalleeConferenceEnd)
                }
            }
        }
    }

    /**
     * 注销账号
     */
    fun freeAccount() {
        // The flow ends whether freeing the account succeeds or fails.
        requestObservable({
            ApiManager.freeAccount(MiriRenPS.currentNo)
        }, {
            MiriRenPS.instance.setState(PSState.CalleeConferenceEnd)
        }, { exception: AppException ->
            EventManager.netWorkException("freeAccount", exception.errCode, exception.errorMsg)
            MiriRenPS.instance.setState(PSState.CalleeConferenceEnd)
        }).addTo(compositeDisposable)
    }

    /**
     * Moves to account release whether or not the stop request succeeds, and also when there is no
     * conference id.
     */
    fun stopConference() {
        if (MiriRenPS.conferenceConfig.currentConference.id != -1) {
            requestObservable({
                ApiManager.stopConference(MiriRenPS.conferenceConfig.currentConference.id)
            }, {
                MiriRenPS.instance.setState(PSState.CalleeLeiaAccountReleasing)
            }, { exception: AppException ->
                EventManager.netWorkException("stopConference", exception.errCode, exception.errorMsg)
                MiriRenPS.instance.setState(PSState.CalleeLeiaAccountReleasing)
            }).addTo(compositeDisposable)
        } else {
            MiriRenPS.instance.setState(PSState.CalleeLeiaAccountReleasing)
        }
        // With flag 64 and stored content that is valid JSON, the meeting tag is parsed and
        // uploaded. This is sent right after the stop request and does not wait for its result.
        if(MiriRenPS.instance.hasFlag(64) && !ExtUtils.isNullString(SpKeyUtil.getInstance().getMeetingContent()) && GsonUtils.isJSON(SpKeyUtil.getInstance().getMeetingContent())){
            val meetingTag = GsonUtils.fromJson(SpKeyUtil.getInstance().getMeetingContent(),MeetingTagEntity::class.java)
            requestObservable({
                ApiManager.updateMeetingTag(meetingTag)
            }).addTo(compositeDisposable)
        }
    }

    /**
     * Resets the gate and failure counter, cancels pending requests, then stops the polling timer,
     * so the next call starts from a clean state.
     */
    fun clear(){
        checkWaitingValid = true
        waitingServerCounter = 0
        compositeDisposable.clear()
        disposableCheckWaiting()
    }
}
