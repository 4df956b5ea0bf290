/*
 * Runs the periodic keep-alive and polling work for the conference session whose state lives in
 * MiriRenPS. Each public method is called repeatedly and decides from that shared state whether to
 * send a request. Some methods count their own calls against sdkConfig thresholds and act only on
 * every Nth call. The *Valid flags skip a new request while the previous one of the same kind is
 * still pending. Responses move the state machine through setState or the cancel-state setters and
 * report through EventManager, ErrorEventManager and CallEventCore. All subscriptions share one
 * CompositeDisposable, which clear resets along with every counter, flag and timing sample.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.manager.data.TicketArray
import com.cysavan.hileiaps.manager.enums.ConferenceState
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.api.apiKeepService
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.MemberRes
import com.cysavan.hileiaps.net.model.StateResponse
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.DeviceUtils
import com.cysavan.hileiaps.utils.addTo
import com.cysavan.hileiaps.utils.isNullString
import com.cysavan.publiclib.utils.StringUtils
import com.cysavan.hileiaps.utils.requestDefaultObservable
import com.cysavan.hileiaps.utils.requestObservable
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.NetworkUtils
import com.cysavan.publiclib.utils.SpKeyUtil
import io.reactivex.disposables.CompositeDisposable

/**
 * Being a singleton, the counters and flags below are shared by every caller until clear resets
 * them.
 */
internal object KeepRequest {

    /**
     * Holds every request subscription started here. clear empties it but leaves it usable, so
     * polling can start again afterwards.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * These call counters belong to uploadDeviceInfo, checkComingCall and updateLargestTick. Each
     * is compared with its own sdkConfig threshold and reset to 0 when it reaches it.
     */
    private var uploadDeviceCount = 0
    private var sniffConferenceCount = 0
    private var updateTickCount = 0
    /**
     * This flag is public, unlike the others. checkCallerAnswer sets it to false when its request
     * block runs and back to true in both callbacks, so calls made meanwhile return early.
     */
    var checkWaitingValid = true
    /**
     * This flag is false while a sniffConference request is pending. Both callbacks set it back to
     * true.
     */
    private var sniffConferenceValid = true
    /**
     * Remembers whether the last sniff reached the server. Only the first error in a row is
     * reported, and the first success after errors sends a recovery event.
     */
    private var sniffConferenceServerValid = true
    /**
     * This flag is false while a scheduleLastUpdated request is pending or being prepared. Every
     * exit path of updateLargestTick after it is cleared sets it back.
     */
    private var updateTickValid = true
    /**
     * This flag is false while a postDeviceInfo request is pending. It is set back by the
     * callbacks, or by the MainInit reset at the top of uploadDeviceInfo.
     */
    private var postDeviceValid = true

    /**
     * This is the number of samples averaged. netDelay is recomputed only when the queue holds
     * exactly this many.
     */
    private var tickCapacity = 50
    /**
     * Holds the average of diffTick in milliseconds and is sent with the device info. It stays 0
     * until the queue first fills, and clear does not reset it.
     */
    private var netDelay = 0
    /**
     * Sliding window of the latest timing samples, oldest first, filled only by calculateTick.
     */
    private var tickQueue = ArrayDeque<TicketArray>(tickCapacity)

    /**
     * Sends a keep-account request only when an activity exists, the network is up, the SDK is not
     * stopping, a mobile number and currentNo are set, and the state ranks above MainRunning.
     */
    fun keepAccountAlive() {
        AppManager.getAppManager().lastActivity ?: return
        if (!NetworkUtils.isConnected(LeiaBoxUtils.getContext())) return

        // The stopping check comes before the login checks, so a shutdown never starts a new
        // keep-alive.
        if (MiriRenPS.instance.isStoppingState()) return

        /**
         * 注册登录后可做保活
         */
        if (MiriRenPS.conferenceConfig.leiaUser.mobile.isNotEmpty()
            && MiriRenPS.currentNo.isNotEmpty()
            && MiriRenPS.state.value > PSState.MainRunning.value
        ) {
            // Only a block is passed, so success and error use requestObservable's defaults. The
            // subscription is still tracked so clear can dispose it.
            requestObservable({
                apiKeepService.keepAccount(MiriRenPS.currentNo)
            }).addTo(compositeDisposable)
        }
    }

    /**
     * When scheduleConfig is on, every updateTickTime-th call asks for schedules updated since the
     * stored largestTick. It sends currentNo, 100 and that tick, and does not read the response
     * here.
     */
    fun updateLargestTick() {
        if (!MiriRenPS.externalConfig.scheduleConfig) {
            return
        }

        // Returns before counting while a request is pending, so the counter does not advance
        // during that time.
        if (!updateTickValid) return
        // For example, with updateTickTime 3, the first two calls return and the third resets the
        // counter and goes on. A request therefore goes out at most every third call.
        updateTickCount++
        if (updateTickCount < MiriRenPS.sdkConfig.updateTickTime) {
            return
        }
        updateTickCount = 0
        // The flag is cleared before the guards below. Each early return sets it back, so a
        // missing user number or tick does not block later attempts.
        updateTickValid = false

        if (MiriRenPS.currentNo.isNullString()) {
            updateTickCount = 0
            updateTickValid = true
            return
        }

        val largestTick = SpKeyUtil.getInstance().largestTick
        // A stored tick of 0 skips the request and re-arms the flag at once.
        if (largestTick == 0L) {
            updateTickCount = 0
            updateTickValid = true
            return
        }

        // Both callbacks only re-arm the flag. The scheduled data returned is not used in this
        // method.
        requestObservable(
            // 拉取最近更新的日程
            block = {
                apiKeepService.scheduleLastUpdated(MiriRenPS.currentNo, 100, largestTick)
            },
            success = {
                updateTickValid = true
            },
            error = {
                updateTickValid = true
            }
        )
            .addTo(compositeDisposable)
    }

    /**
     * Unlike keepAccountAlive, this does not check isStoppingState. It needs currentNo, a
     * conferenceId other than -1, and a state above MainRunning.
     */
    fun keepConferenceAlive() {
        AppManager.getAppManager().lastActivity ?: return
        if (!NetworkUtils.isConnected(LeiaBoxUtils.getContext())) return

        if (!MiriRenPS.currentNo.isNullString()
            && MiriRenPS.conferenceId != -1
            && MiriRenPS.state.value > PSState.MainRunning.value
        ) {
            // The conference id is sent as a string. No callbacks are given, so the reply is not
            // read here.
            requestObservable({
                apiKeepService.keepConference(MiriRenPS.currentNo, MiriRenPS.conferenceId.toString())
            }).addTo(compositeDisposable)
        }
    }

    /**
     * 定时嗅探是否有来电会议
     */
    fun checkComingCall() {
        AppManager.getAppManager().lastActivity ?: return
        if (!NetworkUtils.isConnected(LeiaBoxUtils.getContext())) return

        if (MiriRenPS.instance.isStoppingState()) return

        // Outside MainPaused and MainRunning, or with no user number, the counter and both flags
        // are reset. Sniffing then starts a fresh interval when the SDK returns to a ready state.
        if (!readyState()) {
            sniffConferenceCount = 0
            sniffConferenceValid = true
            sniffConferenceServerValid = true
            return
        }

        // For example, with sniffConferenceTime 5, calls one to four return and the fifth resets
        // the counter to 0 and goes on.
        sniffConferenceCount++
        if (sniffConferenceCount < MiriRenPS.sdkConfig.sniffConferenceTime) return
        sniffConferenceCount = 0

        // The counter is reset even when a sniff is still pending. The next request then waits a
        // full new interval rather than firing on the following call.
        if (!sniffConferenceValid) return
        sniffConferenceValid = false

        // startTick is set inside the block, so the sample measures the request itself. The same
        // object reaches calculateTick from either callback.
        val tick = TicketArray()
        requestDefaultObservable(
            block = {
                tick.startTick = System.currentTimeMillis()
                apiKeepService.sniffConference(MiriRenPS.currentNo)
            },
            success = {
                // 服务容错，单次失败不上报
                if (!sniffConferenceServerValid) {
                    // This runs on the first success after one or more errors and reports recovery
                    // with code 0 and an empty message. Afterwards readyState is checked again,
                    // because the state may have changed while the request was pending.
                    EventManager.netWorkException("checkComingCall", 0, "")
                }
                sniffConferenceServerValid = true
                sniffConferenceValid = true

                if (!readyState()) return@requestDefaultObservable

                calculateTick(tick, it.tick)
                if (it.data?.wanted?.isNotEmpty() == true) {
                    // wanted is already known to be non-empty here, so this line only unwraps data
                    // for the compiler.
                    val data = it.data ?: return@requestDefaultObservable
                    // A lastConferenceId other than -1 suppresses the incoming call. The else
                    // branch sets it back to -1 once the server reports no wanted conference, so a
                    // later call can ring.
                    if (MiriRenPS.sdkConfig.lastConferenceId != -1) return@requestDefaultObservable
                    // The wanted list is replaced, not appended to, and its first entry becomes
                    // the current conference.
                    MiriRenPS.conferenceConfig.wantedConferences.clear()
                    MiriRenPS.conferenceConfig.wantedConferences.addAll(data.wanted)
                    MiriRenPS.conferenceConfig.currentConference = data.wanted[0]
                    // pauseMark records that the call arrived while paused, and it is set before
                    // setState moves to CalleeConferenceComingCall.
                    if (MiriRenPS.state == PSState.MainPaused) {
                        MiriRenPS.pauseMark = true
                    }
                    DebugUtils.loge("checkComingCall id:${MiriRenPS.conferenceConfig.currentConference.id}")

                    MiriRenPS.instance.setState(PSState.CalleeConferenceComingCall)
                } else {
                    MiriRenPS.sdkConfig.lastConferenceId = -1
                }
            },
            error = {
                sniffConferenceValid = true

                if (!readyState()) return@requestDefaultObservable

                calculateTick(tick)
                val errorMsg = "checkComingCall ${MiriRenPS.state},errorMsg:${it.errorMsg}"

                // 服务容错，单次失败不上报
                if (sniffConferenceServerValid) {
                    // On error the sample is recorded with serverTick 0, so the whole round trip
                    // counts as delay. Only the first error after a success is reported and sent
                    // as a fail message; later errors in a row are just logged until a success
                    // sets sniffConferenceServerValid back.
                    EventManager.netWorkException("checkComingCall", it.errCode, it.errorMsg)
                    CallEventCore.sendFailMessage(errorMsg)
                } else {
                    DebugUtils.loge(errorMsg)
                }
                sniffConferenceServerValid = false
            },
        ).addTo(compositeDisposable)
    }

    /**
     * Process server tick
     */
    private fun calculateTick(tick: TicketArray, serverTick: Float = 0f) {
        // Called only from the sniff callbacks, after startTick was set in the request block.
        tick.endTick = System.currentTimeMillis()
        // serverTick is treated as seconds and stored in milliseconds, so 0.25f becomes 250.
        tick.serverTick = (serverTick * 1000).toLong()
        // For example, start 1000, end 1400 and serverTick 250 give a diffTick of 150 ms.
        tick.diffTick = tick.endTick - tick.startTick - tick.serverTick
        // Removing before adding keeps the queue at tickCapacity entries or fewer.
        if (tickQueue.size == tickCapacity) {
            //已放满，就移除
            tickQueue.removeFirst()
        }
        tickQueue.addLast(tick)
        // The average is computed only when the queue is full, so after a start or a clear the
        // first 49 samples leave netDelay as it was.
        if (tickQueue.size == tickCapacity) {
            //计算平均延时
            var totalTick = 0
            tickQueue.forEach {
                totalTick += it.diffTick.toInt()
            }
            // Each sample is cut to Int and the total is divided with integer division. A total of
            // 7549 over 50 samples gives 150.
            netDelay = totalTick / tickCapacity
        }
    }

    /**
     * 定时上传设备信息
     */
    internal fun uploadDeviceInfo() {
        // If upload is turned off or the state is MainInit, the counter and flag are reset, so
        // counting starts from zero once upload is allowed again.
        if (!MiriRenPS.sdkConfig.needUploadDeviceInfo
            || MiriRenPS.state == PSState.MainInit
        ) {
            postDeviceValid = true
            uploadDeviceCount = 0
            return
        }
        // When offline, the method returns before counting, so offline calls do not move the
        // interval forward.
        if (!NetworkUtils.isConnected(LeiaBoxUtils.getContext())) return

        // For example, with uploadDeviceTime 10, every tenth connected call past the pending check
        // sends a report.
        uploadDeviceCount++
        if (uploadDeviceCount < MiriRenPS.sdkConfig.uploadDeviceTime) return
        uploadDeviceCount = 0

        // The counter was already reset, so a report skipped here waits a full new interval.
        if (!postDeviceValid) return
        postDeviceValid = false

        // Device data, the user values and netDelay are read inside the block, when the request
        // runs. currentNo and currentName are sent as null when isNullString flags them. In
        // MainInit both callbacks leave the flag false, and the MainInit reset at the top re-arms
        // it on the next call.
        requestObservable(
            block = {
                val info = DeviceUtils.getDevice()
                val userId = if (!MiriRenPS.currentNo.isNullString()) MiriRenPS.currentNo else null
                val name = if (!MiriRenPS.currentName.isNullString()) MiriRenPS.currentName else null
                apiKeepService.postDeviceInfo(
                    sdkVersion = "2.1.19_240425",
                    os = "android",
                    osVersion = DeviceUtil.getSystemVersion(),
                    model = info.model,
                    latitude = MiriRenPSManager.EXTERNAL_CONFIG.latitude, //纬度
                    longitude = MiriRenPSManager.EXTERNAL_CONFIG.longitude, //经度
                    no = userId,
                    name = name,
                    netDelay = netDelay,
                    netType = info.connectionType,
                    batteryLevel = info.batteryLevel,
                    memory = info.memorySize,
                    memoryFree = info.freeMemory,
                    storage = info.storageSize,
                    storageFree = info.freeStorage,
                    batteryTemperature = info.batteryTemperature.toString(),
                    timezone = info.timezone,
                    buildID = info.packageName,
                    buildName = info.applicationName,
                    appVersion = info.appVersion
                )
            }, success = {
                if (MiriRenPS.state == PSState.MainInit) return@requestObservable
                postDeviceValid = true
            }, error = {
                if (MiriRenPS.state == PSState.MainInit) return@requestObservable

                postDeviceValid = true
                DebugUtils.loge("upload DeviceInfo errorMsg:${it.errorMsg}", 2)
            }
        ).addTo(compositeDisposable)
    }

    /**
     * Returns true only in MainPaused or MainRunning with a non-empty currentNo. checkComingCall
     * tests it before counting and again in both callbacks.
     */
    private fun readyState(): Boolean {
        return (MiriRenPS.state == PSState.MainPaused || MiriRenPS.state == PSState.MainRunning)
                && MiriRenPS.currentNo.isNotEmpty()
    }

    /**
     * These are the two waiting-to-join states that checkCalleeAndInviteWaiting polls in and
     * checks again in its callbacks.
     */
    private fun isWaitingJoinConference(): Boolean {
        return MiriRenPS.state == PSState.CalleeConferenceWaitJoinConference
                || MiriRenPS.state == PSState.JoinMeetingWaitingJoinConference
    }

    /**
     * Caller-side guard for waiting on members with a user number and a conference id.
     * checkCallerAnswer, checkCallerConferenceState and checkConferenceDetail all test it, the
     * last two again after their replies.
     */
    private fun isWaitingMemberAdd(): Boolean {
        return MiriRenPS.state == PSState.CallerConferenceWaitingMember
                && MiriRenPS.currentNo.isNotEmpty()
                && MiriRenPS.conferenceId != -1
    }

    /**
     * 主动呼叫时
     * 检测是否有被呼叫者同意，同意状态才走进入会议流程
     */
    fun checkCallerAnswer() {
        if (!isWaitingMemberAdd()) return
        // A pending checkConferenceState request stops this call before it counts toward the
        // timeout.
        if (!checkWaitingValid) return

        // waitingCounter counts calls, not replies. Starting from 0 with timeoutCount 30, calls 1
        // to 30 poll and call 31 cancels. The same counter is used by
        // checkInviteAndCalleeConference.
        MiriRenPS.conferenceConfig.waitingCounter++
        if (MiriRenPS.conferenceConfig.waitingCounter > MiriRenPS.sdkConfig.timeoutCount) {
            // short is a format string. Filled with the timeout text, it becomes the fail message,
            // while the error event carries only the timeout text.
            val short = LeiaBoxUtils.getContext().getString(R.string.exception_message_waiting_members)
            val message =
                String.format(
                    short,
                    LeiaBoxUtils.getContext().getString(R.string.exception_message_member_timeout)
                )
            // 1. 发送会议被挂断  ===》放弃会议
            ErrorEventManager.sendErrorMessage(
                errorCode = 12018,
                message = LeiaBoxUtils.getContext().getString(R.string.exception_message_member_timeout)
            )
            EventManager.callStateCancelled(
                conferenceId = MiriRenPS.conferenceId,
                endCode = 6
            )
            // The cancel state is set after the events are sent, and the return skips the poll on
            // this call.
            MiriRenPS.instance.setCallerCancelState(ConferenceUserState.ConferenceUserStateTimeout)
            CallEventCore.sendFailMessage(message)
            return
        }

        // On success, the state is checked again, waitingServerCounter is reset, and the reply
        // goes to checkCallerConferenceState. On error, waitingServerCounter counts failures in a
        // row: the first is tolerated, and the second cancels with code 12019, endCode 7,
        // Terminate and CallerConferenceCancel.
        requestObservable(
            block = {
                checkWaitingValid = false
                apiKeepService.checkConferenceState(MiriRenPS.conferenceId.toString(), MiriRenPS.currentNo)
            },
            success = {
                checkWaitingValid = true
                if (!isWaitingMemberAdd() || it == null) return@requestObservable
                DebugUtils.logI("checkCallerAnswer:${it.conference.creater}", 1)
                /*
                 * 主动发起呼叫且等待被呼叫者入会
                 * 主动发起呼叫者计数器清零
                 * */
                MiriRenPS.conferenceConfig.waitingServerCounter = 0
                checkCallerConferenceState(it)
            },
            error = {
                DebugUtils.loge("checkCallAnswer errorMsg:${it.errorMsg}", 2)
                checkWaitingValid = true
                if (!isWaitingMemberAdd()) return@requestObservable
                MiriRenPS.conferenceConfig.waitingServerCounter++
                if (MiriRenPS.conferenceConfig.waitingServerCounter < 2) return@requestObservable

                val short = LeiaBoxUtils.getContext().getString(R.string.exception_message_waiting_members)
                val message = String.format(
                    short, it.errorMsg
                )
                ErrorEventManager.sendNetworkTips(
                    12019
                )
                EventManager.netWorkException(
                    "checkCallerAnswer", it.errCode, it.errorMsg
                )
                EventManager.callStateCancelled(
                    conferenceId = MiriRenPS.conferenceId,
                    endCode = 7
                )
                MiriRenPS.cancelCode = ConferenceUserState.ConferenceUserStateTerminate
                MiriRenPS.instance.setState(PSState.CallerConferenceCancel)
                CallEventCore.sendFailMessage(message)
            },
        ).addTo(compositeDisposable)
    }

    /**
     * Matches a member other than the current user who has accepted.
     */
    private fun checkCalleeAccepted(item: MemberRes): Boolean {
        return (item.memberID != MiriRenPS.currentNo
                && item.state == ConferenceUserState.ConferenceUserStateAccepted.value)
    }

    /**
     * First runs an optional offline check. With two or more members in MembersReady, it starts
     * the call for the accepted ones; with fewer members, it fetches details to look for a refusal
     * or failure.
     */
    internal fun checkCallerConferenceState(it: StateResponse) {
        // An externalConfig sniffCount of 0 or less turns the offline check off.
        if (isWaitingMemberAdd()
            && it.conference.members.isNotEmpty()
            && MiriRenPS.externalConfig.sniffCount > 0
        ) {
            // The counter is never reset here, so once it reaches the threshold every later reply
            // repeats the check. The toast can then show on each poll while no other member has a
            // sniffTime.
            MiriRenPS.conferenceConfig.sniffCount++

            if (MiriRenPS.conferenceConfig.sniffCount >= MiriRenPS.externalConfig.sniffCount) {
                var sniffFlag = false
                // Any member other than the current user with a sniffTime that isNullString does
                // not flag counts as present.
                it.conference.members.forEach {
                    if (it.memberID != MiriRenPS.currentNo) {
                        if (!it.sniffTime.isNullString()) {
                            sniffFlag = true
                        }
                    }
                }

                if (!sniffFlag) {
                    // A configured sniffToast replaces the default offline text.
                    val toastText = if (!MiriRenPS.externalConfig.sniffToast.isNullString()) {
                        MiriRenPS.externalConfig.sniffToast
                    } else {
                        LeiaBoxUtils.getContext().getString(R.string.offline_toast)
                    }
                    EventManager.callMemberOffline(it.conference.id)
                    ToastUtils.show(toastText)
                }
            }
        }

        // With two or more members but a state other than MembersReady, nothing happens this
        // round.
        if (it.conference.members.size >= 2) {
            if (it.conference.state == ConferenceState.ConferenceStateMembersReady.value) {
                //通过member中状态来判断 ConferenceUserState.ConferenceUserStateAccepted
                val leiaIdList = arrayListOf<String>()
                val memberIds = arrayListOf<String>()
                // Both lists are filled from the same members in the same order, so their entries
                // line up.
                it.conference.members.forEach { item ->
                    if (checkCalleeAccepted(item)) {
                        leiaIdList.add(item.leiaID)
                        memberIds.add(item.memberID)
                    }
                }
                if (leiaIdList.isNotEmpty()) {
                    // callMiriRen gets the leiaID of every accepted member at once. The member
                    // ids, joined by StringUtils.connectString, go into a single accept event.
                    MiriRenPS.instance.callMiriRen(leiaIdList)
                }
                if (memberIds.isNotEmpty()) {
                    EventManager.calleeAcceptConference(
                        conferenceId = it.conference.id,
                        member = StringUtils.connectString(memberIds)
                    )
                }
            }
        } else {
            DebugUtils.logI("state: 成员 小于2人", 1);
            // With fewer than two members, a detail request decides whether the callee refused,
            // timed out or hit an error.
            checkConferenceDetail()
        }
    }

    /**
     * Checks members other than the current user and acts on the first one that is Refused,
     * Timeout or SystemError. Each case cancels as caller with Terminate and sends a fail message;
     * they differ in code, endCode and text. An error is only logged, so the next poll tries
     * again.
     */
    private fun checkConferenceDetail() {
        requestObservable(
            block = {
                apiService.getConferenceDetail(MiriRenPS.conferenceId.toString())
            },
            success = {
                DebugUtils.logI("state: 成员 ${MiriRenPS.state}", 1);
                if (!isWaitingMemberAdd() || it == null) return@requestObservable
                if (it.members.isNotEmpty()) {
                    // Each branch ends with break, so one reply causes at most one cancellation
                    // even if several members match.
                    for (item in it.members) {
                        DebugUtils.logI("state:${item.state},${MiriRenPS.currentNo},${item.memberID}", 1);
                        // A refusal reports code 12016 through sendErrorMessage with endCode 7.
                        if ((item.memberID != MiriRenPS.currentNo
                                && item.state == ConferenceUserState.ConferenceUserStateRefused.value)
                        ) {
                            val short =
                                LeiaBoxUtils.getContext().getString(R.string.exception_message_waiting_members)
                            val message = String.format(
                                short,
                                LeiaBoxUtils.getContext().getString(R.string.exception_message_member_refused)
                            )

                            // 1. 发送会议被挂断  ===》放弃会议
                            ErrorEventManager.sendErrorMessage(
                                errorCode = 12016,
                                message = LeiaBoxUtils.getContext().getString(R.string.exception_message_member_refused)
                            )
                            EventManager.callStateCancelled(
                                conferenceId = MiriRenPS.conferenceId,
                                endCode = 7
                            )
                            MiriRenPS.instance.setCallerCancelState(ConferenceUserState.ConferenceUserStateTerminate)
                            CallEventCore.sendFailMessage(message)
                            break
                        } else if (item.memberID != MiriRenPS.currentNo
                            && item.state == ConferenceUserState.ConferenceUserStateTimeout.value
                        ) {
                            // A timeout reports code 12017 through sendErrorMessage with endCode
                            // 6.
                            val short =
                                LeiaBoxUtils.getContext().getString(R.string.exception_message_waiting_members)
                            val message = String.format(
                                short,
                                LeiaBoxUtils.getContext().getString(R.string.exception_message_member_timeout)
                            )

                            // 1. 发送会议被挂断  ===》放弃会议
                            ErrorEventManager.sendErrorMessage(
                                errorCode = 12017,
                                message = LeiaBoxUtils.getContext().getString(R.string.exception_message_member_timeout)
                            )
                            EventManager.callStateCancelled(
                                conferenceId = MiriRenPS.conferenceId,
                                endCode = 6
                            )
                            MiriRenPS.instance.setCallerCancelState(ConferenceUserState.ConferenceUserStateTerminate)
                            CallEventCore.sendFailMessage(message)
                            break
                        } else if (item.memberID != MiriRenPS.currentNo
                            && item.state == ConferenceUserState.ConferenceUserStateSystemError.value
                        ) {
                            // A system error reports through sendNetworkTips instead, passing
                            // 12017 and endCode 6 as the timeout branch does.
                            val short =
                                LeiaBoxUtils.getContext().getString(R.string.exception_message_waiting_members)
                            val message = String.format(
                                short,
                                LeiaBoxUtils.getContext().getString(R.string.exception_message_member_system_error)
                            )

                            // 1. 发送会议被挂断  ===》放弃会议
                            ErrorEventManager.sendNetworkTips(
                                code = 12017,
                            )
                            EventManager.callStateCancelled(
                                conferenceId = MiriRenPS.conferenceId,
                                endCode = 6
                            )
                            MiriRenPS.instance.setCallerCancelState(ConferenceUserState.ConferenceUserStateTerminate)
                            CallEventCore.sendFailMessage(message)
                            break
                        }
                    }
                }
            },
            error = {
                DebugUtils.loge("checkConferenceDetail errorMsg:${it.errorMsg}", 2)
            }
        ).addTo(compositeDisposable)
    }

    /**
     * 被发方检测呼叫者结束呼叫
     */
    fun checkCalleeAndInviteWaiting() {
        // Callee side. While waiting to join, each call polls the conference state, with no
        // throttle counter or pending flag.
        if (!isWaitingJoinConference()) return
        if (MiriRenPS.currentNo.isNullString() || MiriRenPS.conferenceId == -1) return

        // On success, waitingServerCounter is reset and a non-null reply goes to
        // checkConferenceState. On error, the counter counts failures in a row. From the third
        // failure on (counter above 2), every further error declines with code 11009, endCode 3
        // and SystemError. Every error in a waiting state is also reported to netWorkException.
        requestObservable(
            block = {
                apiService.checkConferenceState(MiriRenPS.conferenceId.toString(), MiriRenPS.currentNo)
            },
            success = {
                if (!isWaitingJoinConference()) return@requestObservable
                /*
                 * 被动呼叫且等待入会
                 * 被动呼叫者计算器清零
                 * */
                MiriRenPS.conferenceConfig.waitingServerCounter = 0
                it?.let { item ->
                    checkConferenceState(item)
                }
            },
            error = {
                if (!isWaitingJoinConference()) return@requestObservable
                MiriRenPS.conferenceConfig.waitingServerCounter++
                if (MiriRenPS.conferenceConfig.waitingServerCounter > 2) {
                    val short =
                        LeiaBoxUtils.getContext().getString(R.string.exception_message_waiting_conference)
                    val message = String.format(
                        short,
                        it.errorMsg
                    )

                    ErrorEventManager.sendNetworkTips(
                        code = 11009
                    )
                    EventManager.callStateDeclined(
                        conferenceId = MiriRenPS.conferenceId,
                        userNo = MiriRenPS.currentNo,
                        endCode = 3
                    )
                    MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateSystemError)
                    CallEventCore.sendFailMessage(message)
                }
                EventManager.netWorkException(
                    "checkCalleeAndInviteWaiting",
                    it.errCode,
                    it.errorMsg
                )
                DebugUtils.loge("checkCalleeAndInviteWaiting errorMsg:${it.errorMsg}", 3)
            },
        ).addTo(
            compositeDisposable
        )
    }

    /**
     * 被叫方检测是否需要建立Leia连接
     */
    internal fun checkConferenceState(it: StateResponse) {
        // Only MembersReady, Talking and Cancelled are handled; any other conference state has no
        // effect.
        val conferenceState = it.conference.state
        // 1.1. 会议成员就绪或通话中
        if (conferenceState == ConferenceState.ConferenceStateMembersReady.value
            || conferenceState == ConferenceState.ConferenceStateTalking.value
        ) {
            if (it.conference.members.size >= 2) {
                DebugUtils.logI("被呼叫：${it.conference.channelID},${it.conference.channelKey}", 2)
                // If the current user is missing from the members, this reply is ignored.
                val user = it.conference.members.find {
                    MiriRenPS.currentNo == it.memberID
                } ?: return

                // Member states other than the four listed leave the callee waiting for the next
                // poll.
                when (user.state) {
                    ConferenceUserState.ConferenceUserStateAccepted.value -> {
                        DebugUtils.logI("ConferenceUserStateAccepted state:${MiriRenPS.state}", 1);
                        // An existing mSessionId is enough to move on. Otherwise channelID and
                        // channelKey must both be present and are stored as roomId and roomKey
                        // before the state change. If neither holds, the state stays and the next
                        // poll tries again.
                        if (MiriRenPS.state == PSState.CalleeConferenceWaitJoinConference) {
                            if (!MiriRenPS.conferenceConfig.mSessionId.isNullString()) {
                                DebugUtils.logI("CalleeConferenceLaunchLeiaTalking ", 1)
                                MiriRenPS.instance.setState(PSState.CalleeConferenceWaitingJoinChannel)
                            } else if (!it.conference.channelID.isNullString()
                                && !it.conference.channelKey.isNullString()
                            ) {
                                DebugUtils.logI("CalleeConferenceLaunchLeiaTalking ", 1)
                                MiriRenPS.conferenceConfig.roomId = it.conference.channelID ?: ""
                                MiriRenPS.conferenceConfig.roomKey = it.conference.channelKey ?: ""
                                MiriRenPS.instance.setState(PSState.CalleeConferenceWaitingJoinChannel)
                            }
                        } else if (MiriRenPS.state == PSState.JoinMeetingWaitingJoinConference) {
                            // The join-meeting flow moves to its channel step without checking any
                            // channel data.
                            DebugUtils.logI("JoinMeetingWaitingJoinChannel ", 1)
                            MiriRenPS.instance.setState(PSState.JoinMeetingWaitingJoinChannel)
                        }
                    }
                    // All three outcomes decline the same way, with code 11008, endCode 3 and
                    // SystemError as the cancel state.
                    ConferenceUserState.ConferenceUserStateRefused.value,
                    ConferenceUserState.ConferenceUserStateTimeout.value,
                    ConferenceUserState.ConferenceUserStateSystemError.value -> {
                        //1.1.1 会议成员拒绝   超时 遇见异常
                        val short =
                            LeiaBoxUtils.getContext().getString(R.string.exception_message_waiting_conference)
                        val message = String.format(
                            short,
                            LeiaBoxUtils.getContext().getString(R.string.exception_message_conference_state_error)
                        )

                        ErrorEventManager.sendNetworkTips(
                            code = 11008
                        )
                        EventManager.callStateDeclined(
                            conferenceId = MiriRenPS.conferenceId,
                            userNo = MiriRenPS.currentNo,
                            endCode = 3
                        )
                        MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateSystemError)
                        CallEventCore.sendFailMessage(message)
                    }
                }
            } else {
                //1.1.2 参与会议成员数量不足
                val short =
                    LeiaBoxUtils.getContext().getString(R.string.exception_message_waiting_conference)
                val message = String.format(
                    short,
                    LeiaBoxUtils.getContext().getString(R.string.exception_message_conference_fewer_member)
                )

                // With fewer than two members, the decline uses code 11007 and otherwise matches
                // the branch above.
                ErrorEventManager.sendNetworkTips(
                    code = 11007
                )
                EventManager.callStateDeclined(
                    conferenceId = MiriRenPS.conferenceId,
                    userNo = MiriRenPS.currentNo,
                    endCode = 3
                )
                MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateSystemError)
                CallEventCore.sendFailMessage(message)
            }
        }
        // ConferenceState.ConferenceStateCancelled
        else if (conferenceState == ConferenceState.ConferenceStateCancelled.value) {
            // A cancelled conference uses code 11016, endCode 6 and Refused as the cancel state.
            // The finish text is used without formatting, and the fail message is sent before the
            // state changes.
            val short =
                LeiaBoxUtils.getContext().getString(R.string.exception_message_conference_finish)
            val message = short

            ErrorEventManager.sendErrorMessage(
                errorCode = 11016,
                message = message
            )
            EventManager.callStateDeclined(
                conferenceId = MiriRenPS.conferenceId,
                userNo = MiriRenPS.currentNo,
                endCode = 6
            )
            CallEventCore.sendFailMessage(message)
            MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
        }
    }

    /**
     * 主动发方检测被叫者是否结束呼叫
     * 1. 检测是否结束
     * 2. 拿到结束状态
     */
    fun checkTalkingState() {
        // This runs only while isInCalling. It uses requestDefaultObservable, so the callback gets
        // the wrapper with retCode and data.
        if (!MiriRenPS.instance.isInCalling()) {
            return
        }

        requestDefaultObservable(
            block = {
                apiKeepService.checkConferenceState(MiriRenPS.conferenceId.toString(), MiriRenPS.currentNo)
            },
            success = {
                if (!MiriRenPS.instance.isInCalling()) {
                    return@requestDefaultObservable
                }
                if (it.retCode == 2001) {
                    // retCode 2001 is only logged. Any other non-zero code, or 0 without data, is
                    // ignored.
                    DebugUtils.logI("caller conference busy", 1)
                } else if (it.retCode == 0 && it.data != null) {
                    val data = it.data ?: return@requestDefaultObservable

                    // MembersReady or Talking with two or more members keeps the call going and
                    // stores the latest conference and members. Fewer members stop the call with
                    // endCode 2, and any other state stops it with endCode 4.
                    val conferenceState = data.conference.state
                    if (conferenceState == ConferenceState.ConferenceStateMembersReady.value
                        || conferenceState == ConferenceState.ConferenceStateTalking.value
                    ) {
                        if (data.conference.members.size >= 2) {
                            // 1. 存储成员
                            MiriRenPS.conferenceConfig.currentConference = data.conference
                            MiriRenPS.conferenceConfig.mTotalCallList = data.conference.members
                            // 2. 检测是否有邀请成员
                            if (MiriRenPS.conferenceConfig.mInviteList.isNotEmpty()) {
                                // Invitees who are not yet in the member list are examined further
                                // by checkInviteList.
                                checkInviteList(data.conference.members)
                            }
                        } else {
                            // 1. 发送会议被挂断
                            EventManager.callStateStopped(
                                conferenceId = MiriRenPS.conferenceId,
                                endCode = 2
                            )
                            // Any in-call state other than CallerConferenceTalking is treated as
                            // the callee side when ending.
                            if (MiriRenPS.state == PSState.CallerConferenceTalking) {
                                // 主动发起呼叫且结束呼叫
                                // 主动发起&结束呼叫消息
                                MiriRenPS.instance.setState(PSState.CallerConferenceEndTalking)
                            } else {
                                // 被动呼叫&结束呼叫
                                // 被动呼叫&结束呼叫消息
                                MiriRenPS.instance.setState(PSState.CalleeConferenceEndTalking)
                            }
                        }
                    } else {
                        // 1. 发送会议已关闭
                        EventManager.callStateStopped(
                            conferenceId = MiriRenPS.conferenceId,
                            endCode = 4
                        )
                        if (MiriRenPS.state == PSState.CallerConferenceTalking) {
                            // 主动发起呼叫且结束呼叫
                            // 主动发起&结束呼叫消息
                            MiriRenPS.instance.setState(PSState.CallerConferenceEndTalking)
                        } else {
                            // 被动呼叫&结束呼叫
                            // 被动呼叫&结束呼叫消息
                            MiriRenPS.instance.setState(PSState.CalleeConferenceEndTalking)
                        }
                    }
                }
            },
            error = {
                if (!MiriRenPS.instance.isInCalling()) {
                    return@requestDefaultObservable
                }
                EventManager.netWorkException("checkCallerTalking", it.errCode, it.errorMsg)
                DebugUtils.loge("checkCallerTalking errorMsg:${it.errorMsg}", 3)
            },
        ).addTo(
            compositeDisposable
        )
    }

    /**
     * 入会后等待IM连接，超时则退出会议
     */
    fun checkInviteAndCalleeConference() {
        // No request is sent; only waitingCounter advances, compared with calleeTimeoutCount.
        // Starting from 0 with calleeTimeoutCount 10, the eleventh call in a waiting-for-IM state
        // declines with endCode 2 and Timeout.
        if (MiriRenPS.currentNo.isNotEmpty()
            && MiriRenPS.conferenceId != -1
            && (MiriRenPS.state == PSState.JoinMeetingJoinConferenceWaitingForIM
                    || MiriRenPS.state == PSState.CalleeConferenceJoinConferenceWaitingForIM)
        ) {
            MiriRenPS.conferenceConfig.waitingCounter++
            if (MiriRenPS.conferenceConfig.waitingCounter > MiriRenPS.sdkConfig.calleeTimeoutCount) {
                DebugUtils.logI("IM connect timeout:${MiriRenPS.state}", 1)
                // 1. 发送退出会议
                EventManager.callStateDeclined(
                    conferenceId = MiriRenPS.conferenceId,
                    userNo = MiriRenPS.currentNo,
                    endCode = 2
                )
                MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateTimeout)
                CallEventCore.sendFailMessage("checkInviteAndCalleeConference  waiting for im is timeout:${MiriRenPS.sdkConfig.calleeTimeoutCount}")
            }
        }
    }

    /**
     * While the user is choosing and waiting mode is on, this turns autoAnswerMode off and runs
     * stateMachine again. Because the flag is now false, later calls do nothing.
     */
    fun checkAutoAnswerWaitingMode() {
        if (MiriRenPS.externalConfig.autoAnswerWaitingMode
            && MiriRenPS.externalConfig.autoAnswerMode
            && MiriRenPS.state == PSState.CalleeConferenceWaitingUserChoose
        ) {
            MiriRenPS.externalConfig.autoAnswerMode = false
            MiriRenPS.instance.stateMachine()
        }
    }

    /**
     * 检测邀请List
     */
    private fun checkInviteList(members: ArrayList<MemberRes>) {
        if (MiriRenPS.conferenceConfig.mInviteList.isEmpty()) return
        // The loop runs over a copy made by toList, because entries are removed from mInviteList
        // inside it.
        MiriRenPS.conferenceConfig.mInviteList.toList().forEach { inviteId ->
            val index = members.indexOfLast { item ->
                item.memberID == inviteId
            }
            // Only invitees missing from the live member list trigger a detail request.
            if (index == -1) {
                DebugUtils.logI("checkInviteList")
                // The reply is matched on the last member with this invitee id whose callerID is
                // the current user. A Create or Timeout state reports an add-member failure with
                // endCode 2. No error callback is given.
                requestObservable(
                    block = {
                        apiService.getConferenceDetail(MiriRenPS.conferenceId.toString())
                    },
                    success = {
                        if (!MiriRenPS.instance.isInCalling()) {
                            return@requestObservable
                        }
                        if (it == null || it.members.isNullOrEmpty()) return@requestObservable
                        DebugUtils.logI("checkInviteList", 2)
                        // 2. 拿到邀请User数据
                        val item = it.members.findLast { member ->
                            member.memberID == inviteId
                                    && member.callerID == MiriRenPS.currentNo
                        }

                        // 3. 检测状态
                        if (item?.state == ConferenceUserState.ConferenceUserStateCreate.value
                            || item?.state == ConferenceUserState.ConferenceUserStateTimeout.value
                        ) {
                            DebugUtils.logI("checkInviteList", 3)
                            EventManager.callAddMemberFail(
                                conferenceId = MiriRenPS.conferenceId,
                                userNo = inviteId,
                                endCode = 2
                            )
                        } else if (item?.state == ConferenceUserState.ConferenceUserStateRefused.value) {
                        }
                    },
                ).addTo(compositeDisposable)

                // The invitee is removed as soon as the request is queued, not when it answers, so
                // each missing invitee is checked only once.
                MiriRenPS.conferenceConfig.mInviteList.remove(inviteId)
            }
        }
    }

    /**
     * Returns every counter and flag to its start value, empties the samples and disposes pending
     * requests. tickCapacity, netDelay and the counters in conferenceConfig keep their values.
     */
    fun clear() {
        uploadDeviceCount = 0
        checkWaitingValid = true
        sniffConferenceCount = 0
        updateTickCount = 0
        sniffConferenceValid = true
        sniffConferenceServerValid = true
        updateTickValid = true
        postDeviceValid = true
        tickQueue.clear()
        // clear, rather than dispose, keeps the container usable for requests started later.
        compositeDisposable.clear()
    }
}
