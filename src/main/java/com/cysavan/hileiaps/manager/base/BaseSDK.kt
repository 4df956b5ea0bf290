/*
 * Runs the call SDK's start, stop and call flow from one shared PSState kept in
 * MiriRenPSManager.STATE. setState stores a state and calls stateMachine, which picks the caller,
 * callee or invite handler by the state's numeric range; each handler hands the step to
 * CallerRequest, CalleeRequest or a request built by a request/success/failure builder.
 * initSDKParams is the start, reset and teardown path, chosen by isRunning and isStopping. Engine
 * messages reach onNewMessage, which moves the state on after IM login, IM connect and
 * call-session events, while exceptionLogout and handleIMError send failures to cancel or release
 * states. Every network subscription goes into compositeDisposable, so a stop can drop them
 * together.
 */
package com.cysavan.hileiaps.manager.base

import android.app.Activity
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.PowerManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.MessageCallback
import com.miriren.common.entity.MultiVal
import com.miriren.common.entity.proto.EntityOuterClass.Entity.SessionStateInfo
import com.miriren.common.entity.proto.Enums.CallType
import com.miriren.common.manager.IMManager
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.Constants
import com.cysavan.hileiaps.extensions.acquireFullHighWifiLock
import com.cysavan.hileiaps.extensions.acquirePartialWakeLock
import com.cysavan.hileiaps.extensions.safeRelease
import com.cysavan.hileiaps.floatview.utils.LifecycleUtils
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.manager.MiriRenPSScheduleKit
import com.cysavan.hileiaps.manager.core.CalleeRequest
import com.cysavan.hileiaps.manager.core.CallerRequest
import com.cysavan.hileiaps.manager.core.ErrorEventManager
import com.cysavan.hileiaps.manager.core.EventManager
import com.cysavan.hileiaps.manager.core.KeepRequest
import com.cysavan.hileiaps.manager.core.SDKUtils
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.data.PSConferenceModel
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.ConfigurationCallState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.manager.interfaces.IBaseSDK
import com.cysavan.hileiaps.manager.interfaces.ScreenListener
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.service.CallingMessageService
import com.cysavan.hileiaps.service.KeepSDKService
import com.cysavan.hileiaps.ui.base.BasePSActivity
import com.cysavan.hileiaps.ui.base.IPSActivity
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.hileiaps.utils.addTo
import com.cysavan.hileiaps.utils.NetworkListener
import com.cysavan.hileiaps.utils.requestObservable
import com.cysavan.hileiaps.utils.requestSimpleObservable
import com.cysavan.hileiaps.utils.RomUtils
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.utils.AMUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.SpKeyUtil
import io.reactivex.disposables.CompositeDisposable
import java.util.Arrays
import kotlin.jvm.internal.Ref

/**
 * Base for the SDK: service lifecycle, keep-alive locks and listeners, and the caller, callee and
 * invite state machines. The state lives in MiriRenPSManager.STATE, so it is shared by every
 * instance.
 */
abstract class BaseSDK : MessageCallback,IBaseSDK{
    /**
     * TAG labels the Log and XLog output of this class. passwordIsNull is the message bindUserId
     * passes to failure when no identity is stored yet.
     */
    companion object {
        const val TAG = "MiriRenPS"
        const val passwordIsNull = "bindPassword data is null"
    }

    /**
     * 正在运行
     */
    protected var isRunning = false

    /**
     * 正在停止服务
     */
    protected var isStopping = false

    /**
     * Disposable统一管理
     */
    protected val compositeDisposable = CompositeDisposable()

    /**
     * 网络状态切换
     */
    private var isNetConnected = false

    /**
     * Each lock is acquired by acquireLock and released by releaseLock. The key string is the tag
     * handed to the helper that creates the lock. The current lock is passed back into that
     * helper, and whatever it returns is stored.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    private val wakeLockKey = "daemon_wake_lock"
    private var wifiLock: WifiManager.WifiLock? = null
    private val wifiLockKey = "daemon_wifi_lock"

    /**
     * Created by registerScreenListener and registerNetworkListener, and unregistered and set to
     * null only in the stop branch of initSDKParams.
     */
    private var mScreenListener: ScreenListener? = null
    private var mNetworkListener: NetworkListener? = null

    /******************************************API********************************************/

    val state: PSState
        get() {
            // Reads the manager's shared field instead of a field of this object, so every
            // instance and every caller of MiriRenPSManager.STATE see the same value.
            return MiriRenPSManager.STATE
        }

    /**
     * Lets outside code tell a stop in progress apart from a plain running or idle SDK.
     */
    fun isStoppingState(): Boolean {
        return this.isStopping
    }

    /**
     * Stores the state first and then runs its handler right away, on the same thread. Because
     * handlers often call setState again, one call can run a chain of steps before it returns. Any
     * code that must only record a state, without starting its step, writes STATE directly or
     * calls changeState.
     */
    fun setState(psState: PSState) {
        MiriRenPSManager.STATE = psState
        stateMachine()
    }

    /**
     * Records the state without running stateMachine, for cases where a later engine message or
     * callback is meant to start the next step.
     */
    internal fun changeState(psState: PSState) {
        MiriRenPSManager.STATE = psState
    }

    /**
     * The cancel code is stored before the state change, so it is already set when the
     * CallerConferenceCancel handler runs.
     */
    fun setCallerCancelState(state: ConferenceUserState) {
        MiriRenPS.cancelCode = state
        setState(PSState.CallerConferenceCancel)
    }

    /**
     * Same order as setCallerCancelState: the code is stored first, then CalleeConferenceCancel
     * runs its handler.
     */
    fun setCalleeCancelState(state: ConferenceUserState) {
        MiriRenPS.cancelCode = state
        setState(PSState.CalleeConferenceCancel)
    }

    /**
     * If the SDK is running, is not stopping and a caller is waiting for the next call, this skips
     * the reset and starts a new caller conference, keeping the per-call config. Otherwise it
     * resets that config and takes one of three paths: still running (re-check identity), running
     * while stopping (full teardown), or not running (first start).
     */
    protected fun initSDKParams() {
        if (isRunning && !isStopping && MiriRenPSManager.CONFERENCE_CONFIG.waitingForCall) {
            MiriRenPSManager.CONFERENCE_CONFIG.waitingForCall = false
            MiriRenPS.instance.setState(PSState.CallerConferenceStart)
        } else {
            DebugUtils.logI(
                "initSDKParams ${isRunning},$isStopping,isCaller:${MiriRenPSManager.CONFERENCE_CONFIG.isCaller}"
            )
            // Per-call values are reset here, before any branch, so every path below starts with a
            // fresh conference and calling config and with no pause mark.
            MiriRenPSManager.EXTERNAL_CONFIG.autoAnswerMode = false
            MiriRenPS.externalConfig.loginMiriRenTime = 0
            MiriRenPSManager.CONFERENCE_CONFIG.recoverConfig()
            MiriRenPSManager.CALLING_STATE.recoverConfig()
            MiriRenPSManager.CANCEL_CODE = ConferenceUserState.ConferenceUserStateCreate
            MiriRenPSManager.PAUSE_MARK = false
            //isRunning true isStopping false 不是第一次启动
            if (isRunning && !isStopping) {
                // CHECK_ON_GOING is a one-shot flag. It only selects which info message is sent,
                // and it is cleared so that the next reset sends the normal one.
                if (MiriRenPSManager.CHECK_ON_GOING) {
                    MiriRenPSManager.CHECK_ON_GOING = false
                    CallEventCore.sendInfoMessage(LeiaBoxUtils.getContext().getString(R.string.ps_init_check_param))
                } else {
                    CallEventCore.sendInfoMessage(LeiaBoxUtils.getContext().getString(R.string.ps_init_param))
                }
                // Moves STATE to MainInit or MainRunning, depending on whether a user number and
                // name are stored.
                checkRunningState()
            } else if (isRunning && isStopping) {//isRunning stopped
                // Teardown path. It empties identity, location, token and pending work, lets the
                // locks go, removes both listeners, stops both services, leaves the engine's
                // message callbacks and disconnects IM. The flags are reset last.
                CallEventCore.sendInfoMessage(LeiaBoxUtils.getContext().getString(R.string.ps_init_stop_param))
                MiriRenPSManager.SDK_CONFIG.currentInfo = ContactResponse()
                MiriRenPSManager.STATE = PSState.MainInit
                MiriRenPSManager.EXTERNAL_CONFIG.latitude = null
                MiriRenPSManager.EXTERNAL_CONFIG.longitude = null
                // CompositeDisposable.clear disposes every pending request but keeps the container
                // usable, so requests added after a restart are still tracked.
                compositeDisposable.clear()
                KeepRequest.clear()
                MiriRenPSScheduleKit.clear()
                MiriRenPSManager.SDK_CONFIG.token = ""
                releaseLock()
                mScreenListener?.unregisterListener()
                mScreenListener = null
                mNetworkListener?.unregisterNetworkReceiver()
                mNetworkListener = null
                val messageIntent = Intent(LeiaBoxUtils.getContext(), CallingMessageService::class.java)
                LeiaBoxUtils.getContext().stopService(messageIntent)
                stopKeepSDKService()
                // Removing this object as a message callback stops onNewMessage from running for
                // engine events after the stop.
                LeiaBoxEngine.getInstance().removeMessageCallback(this)
                SDKUtils.disconnectIM()
                // With both flags false, the next initSDKParams call takes the first-start branch.
                isStopping = false
                isRunning = false
            } else {
                // First-start path. STATE is written directly, so no handler runs here.
                CallEventCore.sendInfoMessage(LeiaBoxUtils.getContext().getString(R.string.ps_init_start_param))
                MiriRenPSManager.STATE = PSState.MainInit
                val messageIntent = Intent(LeiaBoxUtils.getContext(), CallingMessageService::class.java)
                // When isForegroundService is set, ContextCompat.startForegroundService starts the
                // service as a foreground service on API 26 and later, and falls back to
                // startService on earlier versions.
                if (MiriRenPSManager.SDK_CONFIG.isForegroundService) {
                    ContextCompat.startForegroundService(LeiaBoxUtils.getContext(), messageIntent)
                } else {
                    LeiaBoxUtils.getContext().startService(messageIntent)
                }
                compositeDisposable.clear()
                KeepRequest.clear()
                MiriRenPSScheduleKit.clear()
                MiriRenPSManager.SDK_CONFIG.currentInfo = ContactResponse()
                // From here on, a later initSDKParams call takes the running branch, or the
                // teardown branch once isStopping is set.
                isRunning = true
                isStopping = false
            }
            DebugUtils.logI(
                "initSDKParams end"
            )
        }
    }

    /**
     * Ends whatever call is in progress by jumping to the exit step that fits the current state.
     * waitingForCall is cleared first; otherwise CallerConferenceEnd would reach initSDKParams and
     * start a new caller conference instead of stopping.
     */
    protected fun exceptionLogout() {
        DebugUtils.logI("exceptionLogout ,${MiriRenPS.state}")
        MiriRenPS.conferenceConfig.waitingForCall = false
        SDKUtils.clearSDKActivity()
        when (state) {
            // Before an account is logged in there is nothing to release, so these states end the
            // caller flow directly.
            PSState.CallerConferenceCheckOnGoing, PSState.CallerConferenceStart, PSState.CallerLeiaAccountApply -> {
                setState(PSState.CallerConferenceEnd)
            }

            // For CallerConferenceApply the account is already logged in but the conference is not
            // set up, so the account is freed rather than the conference cancelled.
            PSState.CallerLeiaAccountLogin, PSState.CallerConferenceApply -> {
                //释放已申请的Account
                setState(PSState.CallerLeiaAccountReleasing)
            }

            // Once members are being added, the conference itself is cancelled, with the Terminate
            // code stored as the cancel code.
            PSState.CallerConferenceAddMember, PSState.CallerConferenceWaitingMember, PSState.CallerConferenceWaitingJoinChannel, PSState.CallerConferenceJoinChannelSucceeded -> {
                setCallerCancelState(ConferenceUserState.ConferenceUserStateTerminate)
            }

            PSState.CallerConferenceTalking -> {
                // The stop event is sent before setState, so it goes out before
                // CallerRequest.stopConference runs.
                EventManager.callStateStopped(MiriRenPS.conferenceId, 5)
                setState(PSState.CallerConferenceEndTalking)
            }

            // Every callee and join-meeting state before talking leaves the same way: a callee
            // cancel with the Refused code.
            PSState.CalleeConferenceComingCall, PSState.CalleeConferenceComing, PSState.CalleeConferenceWaitingUserChoose, PSState.CalleeLeiaAccountApply, PSState.CalleeLeiaAccountLogin, PSState.CalleeConferenceEnter, PSState.CalleeConferenceWaitJoinConference, PSState.CalleeConferenceJoinConferenceWaitingForIM, PSState.CalleeConferenceWaitingJoinChannel, PSState.CalleeConferenceJoinChannelSucceeded, PSState.JoinMeetingWaitingJoinConference, PSState.JoinMeetingJoinConferenceWaitingForIM, PSState.JoinMeetingWaitingJoinChannel, PSState.JoinMeetingLaunchLeiaTalkSucceeded -> {
                setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
            }

            // Callee and join-meeting talking both end through CalleeConferenceEndTalking, after
            // the stop event is reported.
            PSState.CalleeConferenceTalking, PSState.JoinMeetingTalking -> {
                EventManager.callStateStopped(MiriRenPS.conferenceId, 5)
                setState(PSState.CalleeConferenceEndTalking)
            }
            else -> {
                DebugUtils.logI(
                    "exceptionLogout:${state}"
                )
            }
        }
    }

    override fun addConferenceFeature(flags: Int) {
        // Sets the given bits and keeps the others. Example: mFlags 6 (bits 2 and 4) with flags 1
        // gives 7.
        MiriRenPSManager.SDK_CONFIG.mFlags = MiriRenPSManager.SDK_CONFIG.mFlags or flags
    }

    override fun removeConferenceFeature(flags: Int) {
        // Clears only the given bits. Example: mFlags 255 with flags 8 gives 247, and removing a
        // bit that is already clear leaves mFlags unchanged.
        MiriRenPSManager.SDK_CONFIG.mFlags = MiriRenPSManager.SDK_CONFIG.mFlags and flags.inv()
    }

    /**
     * Asks for the call configuration and switches off each feature named in toolsHidden. It only
     * ever removes bits, so a feature hidden by one response stays off until addConferenceFeature
     * sets it again. A null response changes nothing, because of the safe calls.
     */
    protected fun getConfigurationCall() {
        DebugUtils.logI("getConferenceCall")
        compositeDisposable.add(
            requestObservable(
                configurationCallRequest(), {
                    // Each hidden-tool value maps to one feature bit, and values that match none
                    // of these cases are ignored.
                    it?.toolsHidden?.forEach { s ->
                        when (s) {
                            ConfigurationCallState.ARMark.value -> {
                                removeConferenceFeature(8)
                            }

                            ConfigurationCallState.WhiteBoard.value -> {
                                removeConferenceFeature(32)
                            }

                            ConfigurationCallState.SnapDraw.value -> {
                                removeConferenceFeature(16)
                            }

                            ConfigurationCallState.ARPoint.value -> {
                                removeConferenceFeature(4)
                            }

                            ConfigurationCallState.AddUser.value -> {
                                removeConferenceFeature(1)
                            }

                            ConfigurationCallState.PictureInPicture.value -> {
                                removeConferenceFeature(2)
                            }

                            ConfigurationCallState.HiTag.value -> {
                                removeConferenceFeature(64)
                            }

                            ConfigurationCallState.MuteAll.value -> {
                                removeConferenceFeature(128)
                            }

                        }
                    }

                    // The other block sets the login password and the upload interval.
                    // needUploadDeviceInfo is set only for cip 1 or 0, so any other value keeps
                    // the previous setting.
                    it?.other?.let { other ->
                        MiriRenPS.sdkConfig.loginPassword = other.up

                        when (other.cip) {
                            1 -> {
                                MiriRenPS.sdkConfig.needUploadDeviceInfo = true
                            }
                            0 -> {
                                MiriRenPS.sdkConfig.needUploadDeviceInfo = false
                            }
                        }

                        DebugUtils.logI("cipi:${other.cipi}")
                        MiriRenPS.sdkConfig.uploadDeviceTime = other.cipi
                    }

                },
                configurationCallFailure()
            )
        )
    }

    /**
     * Uses the first usable credential: user and password, then token, then userID and name. Only
     * the last case needs no request; it stores the identity and then runs checkInfo and
     * checkSelfInConference itself. Example: user "a" with an empty password and token "t" takes
     * the token request.
     */
    protected fun bindStart(caller: Caller, success: (() -> Unit), failure: ((Exception) -> Unit)) {
        if (!ExtUtils.isNullString(caller.user) && !ExtUtils.isNullString(caller.password)) {
            compositeDisposable.add(
                requestObservable(
                    bindStartRequest(caller), bindStartSuccess(success, this, failure), bindStartFailure(failure)
                )
            )
        } else if (!ExtUtils.isNullString(caller.token)) {
            compositeDisposable.add(
                requestObservable(
                    bindStartTokenRequest(caller), bindStartTokenSuccess(success, this, failure), bindStartTokenFailure(
                        failure
                    )
                )
            )
        } else if (!ExtUtils.isNullString(caller.userID) && !ExtUtils.isNullString(caller.name)) {
            // userID and name are nullable, so the elvis keeps the stored fields non-null even
            // though the check above has already ruled out empty values.
            MiriRenPSManager.SDK_CONFIG.currentInfo.no = caller.userID ?: ""
            MiriRenPSManager.SDK_CONFIG.currentInfo.name = caller.name ?: ""
            success.invoke()
            checkInfo()
            checkSelfInConference()
        } else {
            // The identity is emptied on failure, so a later checkRunningState reports MainInit.
            MiriRenPSManager.SDK_CONFIG.currentInfo.no = ""
            MiriRenPSManager.SDK_CONFIG.currentInfo.name = ""
            failure.invoke(Exception("userID or name is null"))
            DebugUtils.logI("userID or name is null")
        }
    }

    protected fun bindPassword(
        user: String, password: String, success: (ContactResponse) -> Unit, failure: (Exception) -> Unit
    ) {
        // addTo registers the subscription with compositeDisposable, so a stop or restart disposes
        // it.
        requestObservable(
            bindPasswordRequest(user, password), bindPasswordSuccess(success, failure), bindPasswordFailure(failure)
        ).addTo(compositeDisposable)
    }

    protected fun bindToken(token: String, success: (ContactResponse) -> Unit, failure: (Exception) -> Unit) {
        requestObservable(
            bindTokenRequest(token), bindTokenSuccess(success, failure), bindTokenFailure(failure)
        ).addTo(compositeDisposable)
    }

    protected fun bindUserId(
        userId: String, userName: String, success: (ContactResponse) -> Unit, failure: (Exception) -> Unit
    ) {
        // Proceeds only when MiriRenPS.currentNo and currentName are already non-empty. Otherwise
        // failure receives the passwordIsNull message.
        if (!ExtUtils.isNullString(MiriRenPS.currentNo) && !ExtUtils.isNullString(MiriRenPS.currentName)
        ) {
            // The identity is stored before the optional request, so it is already set whichever
            // way the result comes back.
            MiriRenPSManager.SDK_CONFIG.currentInfo.no = userId
            MiriRenPSManager.SDK_CONFIG.currentInfo.name = userName
            // Without showAvatarAndInvitation, no request is made and success gets a
            // ContactResponse built only from the given id and name. bindUserIdFailure is given
            // success, userId and userName rather than failure.
            if (MiriRenPSManager.EXTERNAL_CONFIG.showAvatarAndInvitation) {
                requestObservable(
                    bindUserIdRequest(), bindUserIdSuccess(success, userId, userName), bindUserIdFailure(
                        success, userId, userName
                    )
                ).addTo(compositeDisposable)
            } else {
                success.invoke(ContactResponse(no = userId, name = userName))
            }
        } else {
            failure.invoke(Exception(passwordIsNull))
        }
    }

    private fun acquireLock() {
        // Both locks are taken together and kept until releaseLock; the helpers get the current
        // lock object and the result replaces it.
        wakeLock = acquirePartialWakeLock(LeiaBoxUtils.getContext(), wakeLock, wakeLockKey)
        wifiLock = acquireFullHighWifiLock(LeiaBoxUtils.getContext(), wifiLock, wifiLockKey)
    }

    private fun releaseLock() {
        // Each field is set to null after release, so a second release does nothing and the next
        // acquire is given no old lock.
        wifiLock?.safeRelease()
        wifiLock = null
        wakeLock?.safeRelease()
        wakeLock = null
    }

    /**
     * Uses the activity as the context for the keep-alive service and follows the same foreground
     * choice as the message service.
     */
    private fun initKeepSDKService(activity: Activity) {
        DebugUtils.logI("initKeepSDKService")
        val intent = Intent(activity, KeepSDKService::class.java)
        if (MiriRenPSManager.SDK_CONFIG.isForegroundService) {
            ContextCompat.startForegroundService(activity, intent)
        } else {
            activity.startService(intent)
        }
    }

    private fun stopKeepSDKService() {
        DebugUtils.logI("stopKeepSDKService")
        // Uses the application context, since teardown has no activity at hand.
        val intent = Intent(LeiaBoxUtils.getContext(), KeepSDKService::class.java)
        LeiaBoxUtils.getContext().stopService(intent)
    }

    /**
     * The locks are held only while the screen is off: screen off acquires them and screen on
     * releases them. The third callback only reports that the user is present.
     */
    private fun registerScreenListener() {
        mScreenListener = ScreenListener(LeiaBoxUtils.getContext())
        mScreenListener?.begin(object : ScreenListener.ScreenStateListener {
            override fun onScreenOn() {
                releaseLock()
                DebugUtils.logI("KeepLive onScreenOn", logLevel = 1)
                CallEventCore.sendInfoMessage(LeiaBoxUtils.getContext().getString(R.string.ps_screen_on))
            }

            override fun onScreenOff() {
                acquireLock()
                DebugUtils.logI("KeepLive onScreenOff", logLevel = 1)
                CallEventCore.sendInfoMessage(LeiaBoxUtils.getContext().getString(R.string.ps_screen_off))
            }

            override fun onUserPresent() {
                DebugUtils.logI("KeepLive onUserPresent", logLevel = 1)
                CallEventCore.sendInfoMessage(LeiaBoxUtils.getContext().getString(R.string.ps_user_present))
            }
        })
    }

    private fun registerNetworkListener() {
        mNetworkListener = NetworkListener(LeiaBoxUtils.getContext())
        // isNetConnected keeps the previous result, so the info message goes out only on a change
        // from disconnected to connected. Example: false then true sends it; true then true only
        // logs. The field starts false, so the first connect also sends it.
        mNetworkListener?.begin { connect, _ ->
            if (!connect) {
                DebugUtils.logI(
                    LeiaBoxUtils.getContext().getString(R.string.network_disconnect)
                )
            } else {
                if (isNetConnected) {
                    DebugUtils.logI(
                        LeiaBoxUtils.getContext().getString(R.string.network_connect_success)
                    )
                } else {
                    CallEventCore.sendInfoMessage(
                        LeiaBoxUtils.getContext().getString(R.string.network_connect_success)
                    )
                }
            }
            // Updated after the checks, so each callback compares against the result of the one
            // before.
            isNetConnected = connect
        }
    }

    /**
     * Called once per start. The locks are acquired at once, whatever the screen state, and the
     * first screen-on event releases them.
     */
    protected fun initKeepLive(activity: Activity) {
        registerScreenListener()
        registerNetworkListener()
        acquireLock()
        initKeepSDKService(activity)

    }

    /**
     * Runs only when showAvatarAndInvitation is set, and gives no failure handler.
     */
    private fun checkInfo() {
        if (MiriRenPSManager.EXTERNAL_CONFIG.showAvatarAndInvitation) {
            compositeDisposable.add(
                requestObservable(
                    checkInfoRequest(),
                    checkInfoSuccess()
                )
            )
        }
    }

    private fun checkScheduleLargestTick() {
        // Skips the request when scheduling is off or a tick is already stored; a stored 0 counts
        // as "none yet".
        if (!MiriRenPS.externalConfig.scheduleConfig) return
        if (SpKeyUtil.getInstance().getLargestTick() != 0L) return
        requestObservable(checkScheduleLargestTickRequest(),
            {
                // A null result and a failed request are handled alike: both store the time two
                // days ago, so a tick is always saved once the request ends.
                if (it != null) {
                    SpKeyUtil.getInstance().setLargestTick(it.lastUpdateTick)
                } else {
                    saveTwoDaysAgo()
                }
            },
            {
                saveTwoDaysAgo()
            }
        ).addTo(compositeDisposable)
    }

    private fun saveTwoDaysAgo() {
        //保存两天前的时间点
        SpKeyUtil.getInstance().setLargestTick(System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 2).toLong())
    }

    /**
     * Starting step after binding. STATE is set to MainStopped without running a handler, then the
     * request runs. The same Ref holder goes to the request builder and to the success builder, so
     * a value one of them puts into element can be seen by the other. A failure ends through
     * CalleeConferenceEnd, which clears callee data and calls initSDKParams.
     */
    internal fun checkSelfInConference() {
        CallEventCore.sendInfoMessage(
            String.format(
                LeiaBoxUtils.getContext().getString(R.string.ps_start_function),
                "2.1.19_240325,state:$isRunning"
            )
        )
        // Runs before the state change and the request; it returns at once unless scheduling is on
        // and no tick is stored.
        checkScheduleLargestTick()
        MiriRenPSManager.STATE = PSState.MainStopped
        DebugUtils.logI("checkSelfInConference start", logLevel = 1)
        val deviceId = Ref.ObjectRef<String>()
        deviceId.element = ""
        compositeDisposable.add(
            requestObservable(
                checkSelfInConferenceRequest(deviceId),
                checkSelfInConferenceSuccess(deviceId, this),
                {
                    setState(PSState.CalleeConferenceEnd)
                })
        )
    }

    private fun checkRunningState() {
        // MainRunning needs both a user number and a name; if either is empty the state is
        // MainInit. Written directly, so no handler runs.
        MiriRenPSManager.STATE = if (ExtUtils.isNullString(MiriRenPSManager.SDK_CONFIG.currentInfo.no) || ExtUtils.isNullString(
                MiriRenPSManager.SDK_CONFIG.currentInfo.name
            )
        ) {
            PSState.MainInit
        } else {
            PSState.MainRunning
        }
    }

    /**
     * Picks the handler by the state's numeric value: below 200 caller, 200 to 299 callee, 300 to
     * 399 invite, anything else unknown. Example: a state with value 250 goes to
     * stateMachineCallee.
     */
    fun stateMachine() {
        if (MiriRenPSManager.STATE.value < 200) {
            stateMachineCaller()
        } else if (MiriRenPSManager.STATE.value < 300) {
            stateMachineCallee()
        } else if (MiriRenPSManager.STATE.value < 400) {
            stateMachineInvite()
        } else {
            onStateUnknown()
        }
    }

    private fun onStateUnknown() {
        Log.i(TAG, "onStateUnknown")
    }

    /**
     * Each listed state starts exactly one CallerRequest step. Caller states not listed, such as
     * CallerConferenceWaitingMember and CallerConferenceTalking, do nothing here.
     */
    protected fun stateMachineCaller() {
        when (MiriRenPSManager.STATE) {
            PSState.CallerConferenceCheckOnGoing -> {
                CallerRequest.checkOnGoing()
            }
            PSState.CallerConferenceStart -> {
                CallerRequest.startCall()
            }
            PSState.CallerLeiaAccountApply -> {
                CallerRequest.applyAccount()
            }
            PSState.CallerLeiaAccountLogin -> {
                CallerRequest.loginMiriRenAccount()
            }
            PSState.CallerConferenceApply -> {
                CallerRequest.applyConference()
            }
            PSState.CallerConferenceAddMember -> {
                CallerRequest.addMember()
            }
            PSState.CallerConferenceJoinChannelSucceeded -> {
                CallerRequest.startConference()
            }
            PSState.CallerConferenceCancel -> {
                CallerRequest.cancelConference()
            }
            PSState.CallerConferenceExit -> {
                CallerRequest.exitConference()
            }
            PSState.CallerConferenceEndTalking -> {
                CallerRequest.stopConference()
            }
            PSState.CallerConferenceReleasing -> {
                CallerRequest.freeConference()
            }
            PSState.CallerLeiaAccountReleasing -> {
                CallerRequest.freeAccount()
            }
            PSState.CallerConferenceEnd -> {
                DebugUtils.logI("CallerConferenceEnd", logLevel = 1)
                    // The engine account is logged out only if the stored login flag says it is
                    // logged in, and the flag is cleared before logout.
                    if (SettingShared.psIsLogin(LeiaBoxUtils.getContext())){
                        DebugUtils.logI("LeiaBoxUtils logout")
                        SettingShared.setIsLogin(LeiaBoxUtils.getContext(),false)
                        LeiaBoxUtils.getAccountManager().logout()
                        SDKUtils.disconnectIM()
                    }
                // While waitingForCall is set, the SDK activities stay open for the next call;
                // initSDKParams then finds the flag and starts that call.
                if (!MiriRenPSManager.CONFERENCE_CONFIG.waitingForCall) {
                    SDKUtils.clearSDKActivity()
                }
                CallerRequest.clear(MiriRenPSManager.CONFERENCE_CONFIG.waitingForCall)
                initSDKParams()
            }
            else -> {

            }
        }
    }

    /**
     * Same pattern as the caller side. States such as CalleeConferenceWaitJoinConference and the
     * WaitingForIM states have no step here and are moved on by onNewMessage.
     */
    private fun stateMachineCallee() {
        when (MiriRenPSManager.STATE) {
            PSState.CalleeConferenceComingCall -> {
                CalleeRequest.showComingCall()
            }
            PSState.CalleeConferenceComing -> {
                CalleeRequest.comingCall()
            }
            PSState.CalleeConferenceWaitingUserChoose -> {
                CalleeRequest.chooseConference()
            }
            PSState.CalleeLeiaAccountApply -> {
                CalleeRequest.applyAccount()
            }
            PSState.CalleeLeiaAccountLogin -> {
                CalleeRequest.loginMiriRenAccount()
            }
            PSState.CalleeConferenceEnter -> {
                CalleeRequest.enterConference()
            }
            PSState.CalleeConferenceWaitingJoinChannel -> {
                CalleeRequest.waitingJoinChannel()
            }
            PSState.CalleeConferenceJoinChannelSucceeded -> {
                CalleeRequest.startConference()
            }
            PSState.CalleeConferenceCancel -> {
                CalleeRequest.cancelConference()
            }
            PSState.CalleeConferenceExit -> {
                CalleeRequest.exitConference()
            }
            PSState.CalleeConferenceEndTalking -> {
                CalleeRequest.stopConference()
            }
            PSState.CalleeLeiaAccountReleasing -> {
                CalleeRequest.freeAccount()
            }
            PSState.CalleeConferenceEnd -> {
                if (SettingShared.psIsLogin(LeiaBoxUtils.getContext())) {
                    DebugUtils.logI("LeiaBoxUtils logout")
                    SettingShared.setIsLogin(LeiaBoxUtils.getContext(), false)
                    LeiaBoxUtils.getAccountManager().logout()
                    SDKUtils.disconnectIM()
                }
                // Unlike the caller end, the callee end always clears the SDK activities.
                SDKUtils.clearSDKActivity()
                DebugUtils.logI("CalleeConferenceEnd end")
                CalleeRequest.clear()
                initSDKParams()
            }
            else -> {

            }
        }
    }

    /**
     * Finishes the current call screen only when a navigator engine is set; otherwise it logs an
     * error and leaves the screen open.
     */
    private fun finishLastActivity(currentActivity: BasePSActivity) {
        if (MiriRenPSManager.SDK_CONFIG.navigatorEngine != null) {
            (currentActivity as IPSActivity).finishCallActivity()
        } else {
            DebugUtils.loge("navigatorEngine is not implements", 2)
        }
    }

    /**
     * Only two invite states start work here. Joining a channel needs a connected IM. Without it,
     * the state is parked at JoinMeetingJoinConferenceWaitingForIM, and message 51 in onNewMessage
     * resumes from there.
     */
    private fun stateMachineInvite() {
        when (MiriRenPSManager.STATE) {
            PSState.JoinMeetingWaitingJoinChannel -> {
                if (LeiaBoxUtils.getIMManager().getIMState() == IMManager.IMState.IM_CONNECTED_STATE) {
                    val conferenceConfig = MiriRenPSManager.CONFERENCE_CONFIG
                    DebugUtils.logI(
                        "navigateToInCallByChannelId roomId:${conferenceConfig.roomId},roomKey:${conferenceConfig.roomKey}"
                    )
                    // In the background, navigation runs only if RomUtils reports that background
                    // starts are allowed. If not, the call is declined, cancelled with Refused,
                    // and the method returns before navigating.
                    if (LifecycleUtils.isBackground()) {
                        // App is in the background
                        val isAllowed = RomUtils.isBackgroundStartAllowed(LeiaBoxUtils.getContext())
                        if (!isAllowed) {
                            DebugUtils.logI("application is background and no background permission")
                            val errorMsg = LeiaBoxUtils.getContext().getString(R.string.exception_message_background_permission)
                            ErrorEventManager.sendErrorMessage(12025, errorMsg)
                            EventManager.callStateDeclined(MiriRenPS.conferenceId, MiriRenPS.currentNo, 8)
                            MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
                            return
                        }
                    }
                    val currentActivity = AppManager.getAppManager().currentActivity()
                    // roomKey must hold a decimal integer: toInt throws NumberFormatException for
                    // any other text.
                    MiriRenPSManager.SDK_CONFIG.navigatorEngine?.navigateToInCallByChannelId(
                        currentActivity,
                        conferenceConfig.roomId,
                        conferenceConfig.roomKey.toInt()
                    )

                    // The old screen is finished only if it is a BasePSActivity showing a
                    // coming-call or join-meeting screen. Any other or missing activity is just
                    // logged.
                    if (currentActivity == null || currentActivity !is BasePSActivity
                        || (!currentActivity.isComingCallActivity()
                        && !currentActivity.isJoinMeetingActivity())
                    )
                    {
                        DebugUtils.logI(
                            "navigateToInCallByChannelId currentActivity:${currentActivity?.javaClass?.name}",
                            2
                        )
                    } else {
                        finishLastActivity(currentActivity)
                    }
                } else {
                    DebugUtils.logI(
                        "JoinMeetingJoinConferenceWaitingForIM ",
                        logLevel = 1
                    )
                    // Written directly so no handler runs; message 51 is the one that picks this
                    // state up again.
                    MiriRenPSManager.STATE = PSState.JoinMeetingJoinConferenceWaitingForIM
                }
            }

            PSState.JoinMeetingLaunchLeiaTalkSucceeded -> {
                // The request is built from the shared conference config; its success and failure
                // handlers come from their own builders.
                val config = MiriRenPSManager.CONFERENCE_CONFIG
                compositeDisposable.add(
                    requestObservable(
                        stateMachineInviteRequest(config),
                        stateMachineInviteSuccess(),
                        stateMachineInviteFailure()
                    )
                )
            }

            else -> {

            }
        }

    }

    /**
     * Engine messages by response code; the log labels name the IM ones. Codes 1 and 2 act only in
     * the account-login states, 51 only in the WaitingForIM states, and 60 only on the callee
     * side. Codes not listed are ignored.
     */
    override fun onNewMessage(responseCode: Int, data: MultiVal?) {
        when (responseCode) {
            52 -> {
                XLog.d(TAG, "HD_MSG_IM_CONNECTING")
                DebugUtils.logI("HD_MSG_IM_CONNECTING", logLevel = 1)
                //登录中
            }

            53 -> {
                DebugUtils.logI("HD_MSG_IM_CONNECT_FAILED", logLevel = 1)
                handleIMError()
            }

            54 -> {
                DebugUtils.logI("HD_MSG_IM_CONNECT_LOST", logLevel = 1)

            }

            55 -> {
                DebugUtils.logI("HD_MSG_IM_KICKOFF", logLevel = 1)
                //账号在另一个设备上登录
            }

            1 -> {
                // A login success in any other state is ignored, so late messages cannot restart a
                // flow that has already moved on.
                if (MiriRenPSManager.STATE == PSState.CallerLeiaAccountLogin || MiriRenPSManager.STATE == PSState.CalleeLeiaAccountLogin) {
                    if (!SettingShared.psIsLogin(LeiaBoxUtils.getContext())) {
                        SettingShared.setIsLogin(LeiaBoxUtils.getContext(), true)
                    }
                    // selfUserId is stored before branching, so later steps have it whichever path
                    // follows.
                    MiriRenPSManager.CONFERENCE_CONFIG.selfUserId =
                        LeiaBoxUtils.getAccountManager().getUserInfo().userID

                    if (MiriRenPSManager.STATE == PSState.CallerLeiaAccountLogin) {
                        // A hang-up during login is consumed here (the flag is reset) and only the
                        // account is released.
                        if (MiriRenPS.conferenceConfig.isHangup) {
                            MiriRenPS.conferenceConfig.isHangup = false
                            setState(PSState.CallerLeiaAccountReleasing)
                            return
                        } else if (MiriRenPSManager.CONFERENCE_CONFIG.beCaller.isEmpty()) {
                            EventManager.callStateCancelled(endCode = 8)
                            setState(PSState.CallerLeiaAccountReleasing)
                            DebugUtils.logI(
                                "CallerSDK LoginSuccess but beCaller is empty", logLevel = 1
                            )
                        } else {
                            DebugUtils.logI("CallerSDK LoginSuccess", logLevel = 1)

                            // loginMiriRenTime 0 means no login start was recorded (initSDKParams
                            // sets it to 0), and the timeout check is then skipped. Elapsed time
                            // is counted in whole seconds. Example: 10,500 ms gives 10 and
                            // cancels, while 9,999 ms gives 9 and continues.
                            if (MiriRenPS.externalConfig.loginMiriRenTime > 0) {
                                val elapsedSeconds = (System.currentTimeMillis() - MiriRenPS.externalConfig.loginMiriRenTime) / 1000
                                if (elapsedSeconds >= 10) {
                                    // 超时
                                    EventManager.callStateCancelled(endCode = 8)
                                    setState(PSState.CallerLeiaAccountReleasing)
                                    return
                                }
                            }
                            // Media is set up before moving to the conference step.
                            initMedia()
                            setState(PSState.CallerConferenceApply)
                        }
                    } else if (MiriRenPSManager.STATE == PSState.CalleeLeiaAccountLogin) {
                        DebugUtils.logI("CalleeSDKLoginSuccess", logLevel = 1)
                        if (MiriRenPS.conferenceConfig.isHangup) {//被叫挂断
                            //直接退出逻辑
                            MiriRenPS.conferenceConfig.isHangup = false
                            MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
                        } else {
                            // Same 10-second limit as the caller, but a callee timeout is declined
                            // with the Timeout cancel code and error 11013.
                            if (MiriRenPS.externalConfig.loginMiriRenTime > 0) {
                                val elapsedSeconds = (System.currentTimeMillis() - MiriRenPS.externalConfig.loginMiriRenTime) / 1000
                                if (elapsedSeconds >= 10) {
                                    // 超时
                                    DebugUtils.logI("接听超时")
                                    val errorMsg = LeiaBoxUtils.getContext().getString(R.string.exception_message_callee_timeout)
                                    ErrorEventManager.sendErrorMessage(11013, errorMsg)
                                    EventManager.callStateDeclined(MiriRenPS.conferenceId, MiriRenPS.currentNo, 2)
                                    MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateTimeout)
                                    CallEventCore.sendFailMessage(errorMsg)
                                } else {
                                    initMedia()
                                    setState(PSState.CalleeConferenceEnter)
                                }
                            } else {
                                initMedia()
                                setState(PSState.CalleeConferenceEnter)
                            }
                        }
                    }
                }
            }

            50 -> {
                DebugUtils.logI("HD_MSG_IM_UNCONNECT", logLevel = 1)
            }

            56 -> {
                DebugUtils.logI("HD_MSG_IM_INVALID_TOKEN", logLevel = 1)
                //token过期
            }

            // Login failure. loginCount goes up on each failure. If it starts at 0, the first
            // failure makes it 1 and runs the login step again through setState; the second makes
            // it 2 and gives up. A hang-up skips the retry.
            2 -> {
                if (MiriRenPSManager.STATE == PSState.CallerLeiaAccountLogin) {
                    if (MiriRenPS.conferenceConfig.isHangup) {
                        MiriRenPS.conferenceConfig.isHangup = false
                        setState(PSState.CallerLeiaAccountReleasing)
                    } else {
                        MiriRenPS.conferenceConfig.loginCount++
                        if (MiriRenPS.conferenceConfig.loginCount > 1) {
                            val errorMsg =
                                LeiaBoxUtils.getContext().getString(R.string.exception_message_im_login_fail)
                            ErrorEventManager.sendNetworkTips(12002)
                            EventManager.callStateCancelled(
                                MiriRenPSManager.CONFERENCE_CONFIG.currentConference.id,
                                8
                            )
                            setState(PSState.CallerLeiaAccountReleasing)
                            CallEventCore.sendFailMessage(errorMsg)
                        } else {
                            MiriRenPS.instance.setState(PSState.CallerLeiaAccountLogin)
                        }
                    }

                } else if (MiriRenPSManager.STATE == PSState.CalleeLeiaAccountLogin) { //被叫IM登录失败
                    if (MiriRenPS.conferenceConfig.isHangup) {//直接退出逻辑
                        MiriRenPS.conferenceConfig.isHangup = false
                        setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
                    } else {
                        MiriRenPS.conferenceConfig.loginCount++
                        if (MiriRenPS.conferenceConfig.loginCount > 1) {
                            val errorMsg =
                                LeiaBoxUtils.getContext().getString(R.string.exception_message_im_login_fail)
                            ErrorEventManager.sendNetworkTips(11003)
                            EventManager.callStateDeclined(
                                MiriRenPSManager.CONFERENCE_CONFIG.currentConference.id,
                                MiriRenPSManager.SDK_CONFIG.currentInfo.no,
                                3
                            )
                            setCalleeCancelState(ConferenceUserState.ConferenceUserStateSystemError)
                            CallEventCore.sendFailMessage(errorMsg)
                        } else {
                            MiriRenPS.instance.setState(PSState.CalleeLeiaAccountLogin)
                        }
                    }
                }
            }

            57 -> {
                // Calls secondConfirm first, then logs the wait.
                LeiaBoxUtils.getIMManager().secondConfirm()
                DebugUtils.logI("HD_MSG_IM_WAIT_FOR_CONFIRM", logLevel = 1)
            }

            51 -> {
                // IM connected. Only a flow parked waiting for IM reacts, so a reconnect in any
                // other state does nothing.
                if (MiriRenPSManager.STATE == PSState.JoinMeetingJoinConferenceWaitingForIM || MiriRenPSManager.STATE == PSState.CalleeConferenceJoinConferenceWaitingForIM) {

                    // The WaitingJoinChannel state is written directly, before navigation, so the
                    // checks below and the session handler for code 60 see the new state.
                    if (MiriRenPSManager.STATE == PSState.CalleeConferenceJoinConferenceWaitingForIM) {
                        MiriRenPSManager.STATE = PSState.CalleeConferenceWaitingJoinChannel
                    } else if (MiriRenPSManager.STATE == PSState.JoinMeetingJoinConferenceWaitingForIM) {
                        MiriRenPSManager.STATE = PSState.JoinMeetingWaitingJoinChannel
                    }

                    val conferenceConfig = MiriRenPSManager.CONFERENCE_CONFIG

                    DebugUtils.logI(
                        "navigateToInCallByChannelId channelId:${conferenceConfig.roomId},channelKey:${conferenceConfig.roomKey}",
                        logLevel = 1
                    )

                    // Without a room id and key nothing more happens, and the flow stays in the
                    // WaitingJoinChannel state.
                    if (!ExtUtils.isNullString(conferenceConfig.roomId) && !ExtUtils.isNullString(conferenceConfig.roomKey)) {
                        val currentActivity = AppManager.getAppManager().currentActivity()

                        MiriRenPSManager.SDK_CONFIG.navigatorEngine?.navigateToInCallByChannelId(
                            currentActivity,
                            conferenceConfig.roomId,
                            conferenceConfig.roomKey.toInt()
                        )
                        if (currentActivity != null && currentActivity is BasePSActivity) {
                            if (currentActivity.isComingCallActivity() || currentActivity.isJoinMeetingActivity()) {
                                if (MiriRenPSManager.SDK_CONFIG.navigatorEngine != null) {
                                    (currentActivity as IPSActivity).finishCallActivity()
                                } else {
                                    DebugUtils.loge("navigatorEngine is not implements", 2)
                                }
                            } else {
                                DebugUtils.logI(
                                    "navigateToInCallByChannelId currentActivity:${currentActivity.javaClass.name}",
                                    2
                                )
                            }
                        } else {

                            // Reached when there is no current activity or it is not a
                            // BasePSActivity. The call is accepted here only if a session id was
                            // already stored by code 60 and the flow is a callee one.
                            if (!ExtUtils.isNullString(MiriRenPS.conferenceConfig.mSessionId) && MiriRenPSManager.STATE == PSState.CalleeConferenceWaitingJoinChannel) {
                                CalleeRequest.acceptMiriRenCall()
                            }
                        }
                    }

                }
            }

            60 -> {
                // The payload is parsed before the side check. A null data leaves the buffer null
                // for parseFrom.
                val sessionStateInfo = SessionStateInfo.parseFrom(data?.buffer)
                XLog.i(TAG, "HD_MSG_CALL_SESSION_STATE_CHANGED_VALUE:" + sessionStateInfo.sessionState)
                // Only the callee side handles session changes; sessionState 2 stores or accepts
                // an incoming session, 4 opens the incoming-call screen, and 5 only logs the close
                // reason.
                if (!MiriRenPSManager.CONFERENCE_CONFIG.isCaller && sessionStateInfo != null) {
                    when (sessionStateInfo.sessionState) {
                        2 -> {
                            //收到HiLeia来电
                            val session = LeiaBoxEngine.getInstance().callManager().getSessionById(sessionStateInfo.sessionId)

                            DebugUtils.logI(
                                "收到HiLeia来电:${session.callType},sessionId:${session.sessionId},state:${MiriRenPSManager.STATE},callerId:${session.callerId},callerId:${session.roomId}",
                            )

                            // Only an incoming session with a new id counts. In the
                            // WaitJoinConference and Enter states the id is only stored, so
                            // message 51 can accept it later; in WaitingJoinChannel it is stored
                            // and accepted at once.
                            if (session.sessionId != MiriRenPSManager.CONFERENCE_CONFIG.mSessionId && session.callType == CallType.INCOMING) {
                                if (session != null && MiriRenPSManager.STATE == PSState.CalleeConferenceWaitJoinConference) {
                                    MiriRenPSManager.CONFERENCE_CONFIG.mSessionId = session.sessionId
                                    DebugUtils.logI(
                                        "收到HiLeia来电:${session.callType}", 2
                                    )
                                } else if (session != null && MiriRenPSManager.STATE == PSState.CalleeConferenceWaitingJoinChannel) {
                                    MiriRenPSManager.CONFERENCE_CONFIG.mSessionId = session.sessionId
                                    DebugUtils.logI(
                                        "收到HiLeia来电:${session.callType}", 3
                                    )
                                    CalleeRequest.acceptMiriRenCall()
                                } else if (session != null && MiriRenPSManager.STATE == PSState.CalleeConferenceEnter) {
                                    MiriRenPSManager.CONFERENCE_CONFIG.mSessionId = session.sessionId
                                    DebugUtils.logI(
                                        "收到HiLeia来电:${session.callType}", 4
                                    )
                                }
                            }
                        }

                        4 -> {
                            // Acts only while waiting to join the channel. It opens the
                            // incoming-call screen, wakes and unlocks the device, and finishes an
                            // old coming-call screen.
                            if (MiriRenPSManager.STATE == PSState.CalleeConferenceWaitingJoinChannel) {
                                // Same background-start check as the invite path. A refusal
                                // declines the call and cancels it before any navigation.
                                if (LifecycleUtils.isBackground()) {
                                    // App is in the background
                                    val isAllowed = RomUtils.isBackgroundStartAllowed(LeiaBoxUtils.getContext())
                                    if (!isAllowed) {
                                        DebugUtils.logI("被呼叫人等待中 State ${MiriRenPSManager.STATE}:application is background and no background permission")
                                        val errorMsg = LeiaBoxUtils.getContext().getString(R.string.exception_message_background_permission)
                                        ErrorEventManager.sendErrorMessage(12025, errorMsg)
                                        EventManager.callStateDeclined(
                                            MiriRenPS.conferenceId,
                                            MiriRenPS.currentNo,
                                            8
                                        ) //背景运行权限
                                        MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
                                        return
                                    }
                                }
                                val currentActivity = AppManager.getAppManager().currentActivity()
                                // With no current activity, nothing is opened; the event is only
                                // logged.
                                if (currentActivity != null) {//Activity已经启动
                                    DebugUtils.logI(
                                        "navigateToInCall:${currentActivity.javaClass.name}",
                                        logLevel = 1
                                    )
                                    MiriRenPSManager.SDK_CONFIG.navigatorEngine?.navigateToInComingCall(
                                        currentActivity
                                    )
                                    AMUtils.wakeUpAndUnlock()
                                    if (currentActivity is BasePSActivity && currentActivity.isComingCallActivity()) {
                                        (currentActivity as IPSActivity).finishCallActivity()
                                    } else {
                                        DebugUtils.logI(
                                            "navigateToInComingCall currentActivity:${currentActivity.javaClass.name}",
                                            2
                                        )
                                    }
                                } else {
                                    DebugUtils.logI(
                                        "navigateToInComingCall currentActivity is null",
                                        2
                                    )
                                }
                            }
                        }

                        5 -> {
                            DebugUtils.logI("Session Close reason:${sessionStateInfo.closeReason}")
                        }
                        else -> {

                        }
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * Chooses the exit for an IM connect failure by state. In each caller case a pending hang-up
     * is consumed and the error report is skipped, but the same exit step still runs. States not
     * listed ignore the failure.
     */
    private fun handleIMError() {
        when (MiriRenPSManager.STATE) {
            PSState.CallerConferenceApply -> {
                if (MiriRenPS.conferenceConfig.isHangup) {//直接退出逻辑
                    MiriRenPS.conferenceConfig.isHangup = false
                } else {
                    val errorMsg =
                        LeiaBoxUtils.getContext().getString(R.string.exception_message_im_connection_failed)
                    ErrorEventManager.sendNetworkTips(12003)
                    EventManager.callStateCancelled(
                        MiriRenPSManager.CONFERENCE_CONFIG.currentConference.id,
                        8
                    )
                    CallEventCore.sendFailMessage(errorMsg)
                }
                // Runs on both paths, so the logged-in account is always freed.
                setState(PSState.CallerLeiaAccountReleasing)
            }

            // Here the cancel code is written into CANCEL_CODE directly: Terminate after a
            // hang-up, SystemError after a real failure.
            PSState.CallerConferenceAddMember, PSState.CallerConferenceWaitingMember -> {
                if (MiriRenPS.conferenceConfig.isHangup) {
                    //直接退出逻辑
                    MiriRenPS.conferenceConfig.isHangup = false
                    MiriRenPSManager.CANCEL_CODE = ConferenceUserState.ConferenceUserStateTerminate
                } else {
                    val errorMsg =
                        LeiaBoxUtils.getContext().getString(R.string.exception_message_im_connection_failed)
                    ErrorEventManager.sendNetworkTips(12003)
                    EventManager.callStateCancelled(
                        MiriRenPSManager.CONFERENCE_CONFIG.currentConference.id,
                        8
                    )
                    MiriRenPSManager.CANCEL_CODE = ConferenceUserState.ConferenceUserStateSystemError
                    CallEventCore.sendFailMessage(errorMsg)
                }
                setState(PSState.CallerConferenceCancel)
            }

            // A callee who has hung up is cancelled as Refused with no error report; otherwise as
            // SystemError, with a decline event.
            PSState.CalleeConferenceEnter -> {//被叫进入
                if (MiriRenPS.conferenceConfig.isHangup) {//直接退出逻辑
                    MiriRenPS.conferenceConfig.isHangup = false
                    MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
                } else {
                    val errorMsg =
                        LeiaBoxUtils.getContext().getString(R.string.exception_message_im_connection_failed)
                    ErrorEventManager.sendNetworkTips(11004)

                    MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateSystemError)
                    EventManager.callStateDeclined(
                        MiriRenPSManager.CONFERENCE_CONFIG.currentConference.id,
                        MiriRenPSManager.SDK_CONFIG.currentInfo.no,
                        3
                    )
                    CallEventCore.sendFailMessage(errorMsg)
                }
            }

            // These waiting states have no hang-up check and always report the failure through
            // imFailDeclinedMessage.
            PSState.CalleeConferenceWaitJoinConference, PSState.CalleeConferenceJoinConferenceWaitingForIM, PSState.JoinMeetingWaitingJoinConference, PSState.JoinMeetingJoinConferenceWaitingForIM -> {
                imFailDeclinedMessage()
            }

            else -> {

            }
        }
    }

    /**
     * The cancel step runs before the decline event and the fail message, so the cancel handler
     * has already run when they are sent.
     */
    private fun imFailDeclinedMessage() {
        val errorMsg = LeiaBoxUtils.getContext().getString(R.string.exception_message_im_connection_failed)
        ErrorEventManager.sendNetworkTips(11004)
        MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateSystemError)
        EventManager.callStateDeclined(
            MiriRenPSManager.CONFERENCE_CONFIG.currentConference.id,
            MiriRenPSManager.SDK_CONFIG.currentInfo.no,
            3
        )
        CallEventCore.sendFailMessage(errorMsg)
    }

    private fun initMaxCallMember() {
        val maxCallMember = LeiaBoxUtils.getAccountManager().getConfigInfo().maxRoomMember
        // A maxRoomMember of 0 counts as not set, and the previous Constants.MAX_CALL_MEMBER stays
        // in place.
        if (maxCallMember != 0) {
            DebugUtils.logI("initMaxCallMember:$maxCallMember", logLevel = 1)
            Constants.MAX_CALL_MEMBER = maxCallMember
        }

    }

    /**
     * The member limit is set before the media request starts. Only the subscription is tracked;
     * its result is not used here.
     */
    private fun initMedia() {
        initMaxCallMember()
        requestSimpleObservable(initMediaRequest()).addTo(compositeDisposable)
    }

    /**
     * Opens the in-call screen for the given users. It needs a non-empty beCaller and a connected
     * IM; otherwise the conference is cancelled with Terminate and a fail message is sent.
     */
    fun callMiriRen(userList: ArrayList<String>) {
        DebugUtils.logI("callMiriRen start")
        if (MiriRenPSManager.CONFERENCE_CONFIG.beCaller.isNotEmpty()) {
            val imState = LeiaBoxUtils.getIMManager().getIMState()
            if (imState === IMManager.IMState.IM_CONNECTED_STATE) {
                // Clearing first makes userIds hold only this call's list, so repeated calls do
                // not pile up entries.
                MiriRenPSManager.CONFERENCE_CONFIG.userIds.clear()
                MiriRenPSManager.CONFERENCE_CONFIG.userIds.addAll(userList)
                DebugUtils.logI(
                    "callMiriRen:" + Arrays.toString(
                        MiriRenPSManager.CONFERENCE_CONFIG.userIds.toTypedArray()
                    )
                )
                // Written directly, so no handler runs. From here exceptionLogout treats a failure
                // as a caller cancel with Terminate.
                MiriRenPSManager.STATE = PSState.CallerConferenceWaitingJoinChannel

                // A refused background start reports error 12025 with cancel event 9, cancels, and
                // returns before any navigation.
                if (LifecycleUtils.isBackground()) {
                    // App is in the background
                    val isAllowed = RomUtils.isBackgroundStartAllowed(LeiaBoxUtils.getContext())
                    if (!isAllowed) {
                        DebugUtils.logI("application is background and no background permission")
                        val errorMsg = LeiaBoxUtils.getContext().getString(R.string.exception_message_background_permission)
                        ErrorEventManager.sendErrorMessage(12025, errorMsg)
                        EventManager.callStateCancelled(
                            MiriRenPSManager.CONFERENCE_CONFIG.currentConference.id,
                            9
                        )
                        setCallerCancelState(ConferenceUserState.ConferenceUserStateTerminate)
                        return
                    }
                }

                val currentActivity = AppManager.getAppManager().currentActivity()
                MiriRenPSManager.SDK_CONFIG.navigatorEngine?.navigateToInCall(
                    currentActivity, MiriRenPSManager.CONFERENCE_CONFIG.userIds
                )
                AMUtils.wakeUpAndUnlock()
                // Only a making-call BasePSActivity is finished once the in-call screen is
                // requested; other screens stay.
                if (currentActivity is BasePSActivity && currentActivity.isMakingCallActivity()) {
                    (currentActivity as IPSActivity).finishCallActivity()
                } else {
                    DebugUtils.logI("currentActivity is " + currentActivity?.componentName?.className)
                }
            } else {//IM未登录
                DebugUtils.logI("callMiriRen IM Fail", logLevel = 1)
                // IM not connected: the cancel code is set before the cancel state runs, and the
                // fail message goes out after it.
                val errorMsg =
                    LeiaBoxUtils.getContext().getString(R.string.exception_message_call_im_connection_failed)
                ErrorEventManager.sendNetworkTips(12024)
                EventManager.callStateCancelled(
                    MiriRenPSManager.CONFERENCE_CONFIG.currentConference.id, 8
                )
                MiriRenPSManager.CANCEL_CODE = ConferenceUserState.ConferenceUserStateTerminate
                setState(PSState.CallerConferenceCancel)
                CallEventCore.sendFailMessage(errorMsg)
            }
        } else {
            // beCaller is empty: same cancel path as the IM failure, with a different tip code and
            // message.
            val errorMsg =
                LeiaBoxUtils.getContext().getString(R.string.exception_message_conference_members_empty)
            ErrorEventManager.sendNetworkTips(12023)
            DebugUtils.logI("呼叫人丢失 beCaller:")
            EventManager.callStateCancelled(
                MiriRenPSManager.CONFERENCE_CONFIG.currentConference.id, 8
            )
            MiriRenPSManager.CANCEL_CODE = ConferenceUserState.ConferenceUserStateTerminate
            setState(PSState.CallerConferenceCancel)
            CallEventCore.sendFailMessage(errorMsg)
        }
    }

    /**
     * A non-null response becomes the only wanted conference and the current one. Its resolution,
     * or 100 if there is none, becomes callResolution, and needJoin is set. The
     * CalleeConferenceComingCall step runs before success is called. A null response calls failure
     * and sends a fail message.
     */
    internal fun joinBaseConference(conferenceCode: String, success: () -> Unit, failure: (Exception) -> Unit) {
        compositeDisposable.add(
            requestObservable(
                joinBaseConferenceRequest(conferenceCode), {
                    if (it != null) {
                        MiriRenPSManager.CONFERENCE_CONFIG.wantedConferences.clear()
                        MiriRenPSManager.CONFERENCE_CONFIG.wantedConferences.add(it)
                        MiriRenPSManager.CONFERENCE_CONFIG.currentConference =
                            MiriRenPSManager.CONFERENCE_CONFIG.wantedConferences[0]
                        MiriRenPS.conferenceConfig.callResolution =
                            MiriRenPS.conferenceConfig.currentConference.setting?.resolution ?: 100
                        MiriRenPSManager.CONFERENCE_CONFIG.needJoin = true
                        setState(PSState.CalleeConferenceComingCall)
                        success.invoke()
                    } else {
                        failure.invoke(Exception("joinConference http data is null"))
                        CallEventCore.sendFailMessage("joinConference http data is null")
                    }
                }, joinBaseConferenceFailure(
                    failure
                )
            )
        )
    }

    internal fun conferenceDetail(conferenceId: String, isSelf: Boolean, success: (PSConferenceModel?) -> Unit) {
        // The failure builder is given success, not a failure callback, so the caller gets the
        // success callback on both paths.
        compositeDisposable.add(
            requestObservable(
                conferenceDetailRequest(conferenceId), conferenceDetailSuccess(success, isSelf), conferenceDetailFailure(
                    success
                )
            )
        )
    }


}
