/*
 * Runs repeated keep-alive and polling requests for the account, the schedule baseline, incoming
 * calls, device info and each stage of a conference call, with each public method meant to be
 * called again and again. Call counters throttle a method so it sends only once per configured
 * number of calls. Valid flags block a new request while the previous one is still pending, and
 * the request's result or error handler reopens them. Replies move the shared session state
 * forward or cancel the call, and they also emit events and failure messages. Every request's
 * disposable joins one CompositeDisposable, which clear() empties along with all counters, flags
 * and the delay window.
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
import com.cysavan.hileiaps.net.api.getApiKeepService
import com.cysavan.hileiaps.net.api.getApiService
import com.cysavan.hileiaps.net.model.MemberRes
import com.cysavan.hileiaps.net.model.StateResponse
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.DeviceUtils
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.hileiaps.utils.StringUtils
import com.cysavan.hileiaps.utils.requestDefaultObservable
import com.cysavan.hileiaps.utils.requestObservable
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.NetworkUtils
import com.cysavan.publiclib.utils.SpKeyUtil
import io.reactivex.disposables.CompositeDisposable

/**
 * As an object, its counters, flags and delay window live for the whole process, and only clear()
 * resets them between sessions.
 */
internal object KeepRequest {

    /**
     * Holds every in-flight request. clear() disposes them but leaves the container usable, so
     * requests added later are still tracked.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Call counters for uploadDeviceInfo, checkComingCall and updateLargestTick. Each method
     * increments its own counter, sends only when it reaches the configured SDK threshold, and
     * then resets it to 0.
     */
    private var uploadDeviceCount = 0
    private var sniffConferenceCount = 0
    private var updateTickCount = 0

    /**
     * False after a sniff request has failed. While false, further failures are only logged, and
     * the next success reports recovery through netWorkException with code 0 and an empty message.
     */
    private var sniffConferenceServerValid = true

    /**
     * Blocks overlapping sniff requests in checkComingCall. It stays false from the send until the
     * result or error handler runs.
     */
    private var sniffConferenceValid = true

    /**
     * The same in-flight block for uploadDeviceInfo.
     */
    private var postDeviceValid = true

    /**
     * The same in-flight block for updateLargestTick. It is also reopened whenever there turns out
     * to be nothing to query.
     */
    private var updateTickValid = true

    /**
     * Size of the round-trip sample window. netDelay changes only once this many samples exist.
     */
    private var tickCapacity = 50

    /**
     * Average delay in milliseconds over the last tickCapacity samples, sent as netTime by
     * uploadDeviceInfo. It stays 0 until the window first fills.
     */
    private var netDelay = 0

    /**
     * Sliding window of timed sniff requests. The constructor argument is only an initial
     * capacity, and calculateTick enforces the size limit.
     */
    private var tickQueue = ArrayDeque<TicketArray>(tickCapacity)

    /**
     * In-flight block for checkCallerAnswer. Unlike the other blocks it is not private, and
     * clear() sets it back to true.
     */
    var checkWaitingValid = true

    /**
     * Sends one account keep-alive per call, with no counter or in-flight block. It sends only
     * when an activity exists, the network is connected, the instance is not stopping, a mobile
     * number is set, currentNo is non-empty and the state value is above MainRunning's. Otherwise
     * it does nothing.
     */
    fun keepAccountAlive(){
        if(AppManager.getAppManager().getLastActivity() == null){
            return
        }
        if(!NetworkUtils.isConnected(LeiaBoxUtils.getContext())){
            return
        }
        if(MiriRenPS.instance.isStoppingState){
            return
        }
        if(MiriRenPS.conferenceConfig.leiaUser.mobile.isNotEmpty()){
            if(MiriRenPS.currentNo.isNotEmpty() && MiriRenPS.state.value > PSState.MainRunning.value){
                ExtUtils.addTo(requestObservable({
                    getApiKeepService().keepAccount(MiriRenPS.currentNo)
                }), compositeDisposable)
            }
        }
    }

    /**
     * Every updateTickTime calls, asks for up to 100 schedule entries updated after the stored
     * largestTick and stores the greatest lastUpdateTick returned. Example: stored 500 and items
     * 480, 620 and 610 save 620.
     */
    fun updateLargestTick(){
        if(!MiriRenPS.getExternalConfig().scheduleConfig){
            return
        }
        if(!updateTickValid){
            return
        }
        // Example: with updateTickTime 5, calls one to four return here, and the fifth goes on and
        // resets the count to 0.
        updateTickCount++
        if(updateTickCount < MiriRenPS.getSDKConfig().updateTickTime){
            return
        }
        updateTickCount = 0
        // Closes the block before any request exists, so each early return below must reopen it.
        updateTickValid = false
        // Without an account there is nothing to query, so it waits for the next interval.
        if(ExtUtils.isNullString(MiriRenPS.currentNo)){
            updateTickCount = 0
            updateTickValid = true
            return
        }
        var largestTick = SpKeyUtil.getInstance().largestTick
        // With a zero baseline no request is sent and the block reopens.
        if(largestTick == 0L){
            updateTickCount = 0
            updateTickValid = true
            return
        }
        ExtUtils.addTo(requestObservable({
            getApiKeepService().scheduleLastUpdated(MiriRenPS.currentNo,100,largestTick)
        },{
            // A null or empty result keeps the stored value but still reopens the block.
            if(it != null && it.items.isNotEmpty()){
                for (item in it.items){
                    // The baseline only ever moves forward, so older items cannot lower it.
                    if(item.lastUpdateTick > largestTick){
                        largestTick = item.lastUpdateTick
                    }
                }
                SpKeyUtil.getInstance().largestTick = largestTick
            }
            updateTickValid = true
        },{
            // A failure keeps the baseline, and the next threshold crossing retries.
            updateTickValid =true
        }), compositeDisposable)
    }

    /**
     * Pings the current conference once per call when an activity exists, the network is up,
     * currentNo is set, conferenceId is not -1 and the state value is above MainRunning's. Unlike
     * keepAccountAlive it checks neither the stopping flag nor the mobile number.
     */
    fun keepConferenceAlive(){
        if(AppManager.getAppManager().getLastActivity() == null){
            return
        }
        if(!NetworkUtils.isConnected(LeiaBoxUtils.getContext())){
            return
        }
        if(!ExtUtils.isNullString(MiriRenPS.currentNo) && MiriRenPS.conferenceId != -1){
            if(MiriRenPS.state.value > PSState.MainRunning.value){
                ExtUtils.addTo(requestObservable({
                    getApiKeepService().keepConference(MiriRenPS.currentNo,MiriRenPS.conferenceId.toString())
                }), compositeDisposable)
            }
        }
    }

    /**
     * Polls for incoming conferences while idle in MainRunning or MainPaused. Leaving that state
     * resets the counter and both sniff flags, so polling starts fresh on return. A hit copies the
     * wanted list, makes the first entry current and switches to CalleeConferenceComingCall. Both
     * success and failure feed a round-trip sample to calculateTick.
     */
    fun checkComingCall() {
        if(AppManager.getAppManager().getLastActivity() == null){
            return
        }
        if(!NetworkUtils.isConnected(LeiaBoxUtils.getContext())){
            return
        }
        if(MiriRenPS.instance.isStoppingState){
            return
        }
        if(!readyState()){
            sniffConferenceCount = 0
            sniffConferenceValid =true
            sniffConferenceServerValid = true
            return
        }
        // Example: with sniffConferenceTime 3, only every third ready call gets past here.
        sniffConferenceCount++
        if(sniffConferenceCount < MiriRenPS.getSDKConfig().sniffConferenceTime){
            return
        }
        sniffConferenceCount = 0
        // The counter resets even while a request is pending, so the next attempt waits a full
        // interval.
        if(!sniffConferenceValid){
            return
        }
        sniffConferenceValid = false
        // Timing record for this request. startTick is set in the request-building lambda, and
        // calculateTick fills in the rest.
        val tick = TicketArray()
        ExtUtils.addTo(requestDefaultObservable({
            tick.startTick = System.currentTimeMillis()
            getApiKeepService().sniffConference(MiriRenPS.currentNo)
        },{res ->
            if(!sniffConferenceServerValid){
                // Runs only on the first success after one or more failures.
                EventManager.netWorkException("checkComingCall",0, "")
            }
            sniffConferenceServerValid = true
            sniffConferenceValid =true
            // The state may have changed while the request was pending. A stale reply is dropped,
            // and no timing sample is recorded.
            if(!readyState()){
                return@requestDefaultObservable
            }
            // calculateTick multiplies res.tick by 1000 and subtracts it from the measured round
            // trip.
            calculateTick(tick,res.tick)
            if(res.data != null && res.data!!.wanted.isNotEmpty()){
                res.data?.let {
                    // While lastConferenceId is not -1, the reply is skipped without touching the
                    // wanted list or the state. Only a reply with no wanted entries sets it back
                    // to -1 below.
                    if(MiriRenPS.getSDKConfig().lastConferenceId != -1){
                        return@requestDefaultObservable
                    }
                    MiriRenPS.conferenceConfig.wantedConferences.clear()
                    MiriRenPS.conferenceConfig.wantedConferences.addAll(it.wanted)
                    // wanted is non-empty here, so index 0 exists.
                    MiriRenPS.conferenceConfig.currentConference = it.wanted[0]
                    // Sets pauseMark only when the call arrives during MainPaused.
                    if(MiriRenPS.state == PSState.MainPaused){
                        MiriRenPS.pauseMark = true
                    }
                    DebugUtils.loge("checkComingCall id:${MiriRenPS.conferenceConfig.currentConference.id}")
                    MiriRenPS.instance.setState(PSState.CalleeConferenceComingCall)
                }
                return@requestDefaultObservable
            }
            // Reached on success with null data or an empty wanted list.
            MiriRenPS.getSDKConfig().lastConferenceId = -1
        },{
            sniffConferenceValid =true
            if(!readyState()){
                return@requestDefaultObservable
            }
            // Failures also add a sample, with a server time of 0, so the whole elapsed time
            // counts as delay.
            calculateTick(tick)
            val errorMsg = "checkComingCall ${MiriRenPS.state},errorMsg:${it.errorMsg}"
            // Only the first failure in a run raises the exception and fail message. Later
            // consecutive failures are only logged until a success resets the flag.
            if(sniffConferenceServerValid){
                EventManager.netWorkException("checkComingCall",it.errCode, it.errorMsg)
                CallEventCore.sendFailMessage(errorMsg)
            }else{
                DebugUtils.loge(errorMsg)
            }
            sniffConferenceServerValid = false
        }), compositeDisposable)
    }

    // keeps the last tickCapacity round trips and averages them into netDelay once the queue is full
    private fun calculateTick(start:TicketArray, serverTick :Float = 0.0f){
        // Example: start 1000, end 1250 and serverTick 0.1 give serverTick 100 and diffTick 150.
        start.endTick = System.currentTimeMillis()
        start.serverTick = (serverTick * 1000).toLong()
        start.diffTick = start.endTick - start.startTick - start.serverTick
        // Drops the oldest sample first, so the window never grows past tickCapacity.
        if(tickQueue.size == tickCapacity){
            tickQueue.removeFirst()
        }
        tickQueue.addLast(start)
        // Example: 50 samples totalling 7500 set netDelay to 150. The sum is an Int, and the
        // division truncates.
        if(tickQueue.size == tickCapacity){
            var totalTick = 0
            for (item in tickQueue){
                totalTick += item.diffTick.toInt()
            }
            netDelay = totalTick/ tickCapacity
        }
    }

    /**
     * Every uploadDeviceTime connected calls, posts device, network, battery, memory, storage and
     * app details along with the current user and netDelay. While upload is disabled or the state
     * is MainInit, the counter and block are held reset, so nothing is sent.
     */
    internal fun uploadDeviceInfo() {
        if(!MiriRenPS.getSDKConfig().needUploadDeviceInfo || MiriRenPS.state == PSState.MainInit){
            postDeviceValid = true
            uploadDeviceCount = 0
            return
        }
        if(!NetworkUtils.isConnected(LeiaBoxUtils.getContext())){
            return
        }
        // Example: with uploadDeviceTime 10, the tenth connected call sends. Disconnected calls
        // return before counting.
        uploadDeviceCount++
        if(uploadDeviceCount < MiriRenPS.getSDKConfig().uploadDeviceTime){
            return
        }
        uploadDeviceCount = 0
        if(!postDeviceValid){
            return
        }
        // The success handler does not reopen this block. After a successful upload, later uploads
        // wait until the disabled or MainInit branch above, or clear(), reopens it.
        postDeviceValid = false
        ExtUtils.addTo(requestObservable({
            val deviceInfo = DeviceUtils.getDevice()
            // A blank currentNo or currentName is sent as null rather than as an empty string.
            val userId = if(!ExtUtils.isNullString(MiriRenPS.currentNo))MiriRenPS.currentNo else null
            val userName = if(!ExtUtils.isNullString(MiriRenPS.currentName))MiriRenPS.currentName else null
            getApiKeepService().postDeviceInfo(
                version = "2.1.19_240226",
                osName = "android",
                osVersion = DeviceUtil.getSystemVersion(),
                deviceModel = deviceInfo.model,
                latitude = MiriRenPSManager.EXTERNAL_CONFIG.latitude,
                longitude = MiriRenPSManager.EXTERNAL_CONFIG.longitude,
                deviceId = userId,
                account = userName,
                netTime = netDelay,
                networkType = deviceInfo.connectionType,
                batteryPercentage = deviceInfo.batteryLevel,
                totalRam = deviceInfo.memorySize,
                availableRam = deviceInfo.freeMemory,
                totalDiskSpace = deviceInfo.storageSize,
                availableDiskSpace = deviceInfo.freeStorage,
                batteryTemperature = deviceInfo.batteryTemperature.toString(),
                timeZone = deviceInfo.timezone,
                packageName = deviceInfo.packageName,
                appName = deviceInfo.applicationName,
                appVer = deviceInfo.appVersion
            )
        },{
            DebugUtils.logI("")
        },{
            // A failure arriving in MainInit leaves the block closed, and the branch at the top of
            // this method reopens it on the next call.
            if(MiriRenPS.state == PSState.MainInit){
                return@requestObservable
            }
            postDeviceValid = true
            DebugUtils.loge("upload DeviceInfo errorMsg:${it.errorMsg}",2)
        }), compositeDisposable)
    }

    /**
     * True only in MainPaused or MainRunning with a non-empty currentNo. checkComingCall checks it
     * before sending and again when a reply arrives.
     */
    private fun readyState():Boolean{
        if((MiriRenPS.state == PSState.MainPaused || MiriRenPS.state == PSState.MainRunning)
            && MiriRenPS.currentNo.isNotEmpty()
        ){
            return true
        }
        return false
    }

    /**
     * True in the two states where the callee or a meeting joiner waits to be admitted.
     */
    private fun isWaitingJoinConference():Boolean{
        if (MiriRenPS.state == PSState.CalleeConferenceWaitJoinConference || MiriRenPS.state == PSState.JoinMeetingWaitingJoinConference){
            return true
        }
        return false
    }

    /**
     * Caller waiting for invited members, with both an account and a conference id known. The
     * handlers check it again because the state can move on while a request is pending.
     */
    private fun isWaitingMemberAdd():Boolean{
        if (MiriRenPS.state == PSState.CallerConferenceWaitingMember
            && MiriRenPS.currentNo.isNotEmpty()
            && MiriRenPS.conferenceId != -1){
            return true
        }
        return false
    }

    /**
     * Caller-side poll while waiting for members. Each call that passes the blocks counts toward
     * timeoutCount, and past it the call is cancelled as a member timeout without a request.
     * Otherwise a state request is sent and its reply goes to checkCallerConferenceState. Example:
     * with timeoutCount 30, the 31st counted call times out.
     */
    fun checkCallerAnswer() {
        if(!isWaitingMemberAdd()){
            return
        }
        // While a state request is pending the call returns here, so it does not count toward the
        // timeout.
        if(!checkWaitingValid){
            return
        }
        // This counter sits in the shared conference config, and checkInviteAndCalleeConference
        // increments the same field in its states.
        MiriRenPS.conferenceConfig.waitingCounter++
        if(MiriRenPS.conferenceConfig.waitingCounter > MiriRenPS.getSDKConfig().timeoutCount){
            val errorMessage = LeiaBoxUtils.getContext().getString(R.string.exception_message_member_timeout)
            val errorMsg = String.format(LeiaBoxUtils.getContext().getString(R.string.exception_message_waiting_members),errorMessage)
            ErrorEventManager.sendErrorMessage(12018, LeiaBoxUtils.getContext().getString(R.string.exception_message_member_timeout))
            EventManager.callStateCancelled(MiriRenPS.conferenceId, 6)
            MiriRenPS.instance.setCallerCancelState(ConferenceUserState.ConferenceUserStateTimeout)
            CallEventCore.sendFailMessage(errorMsg)
            return
        }
        ExtUtils.addTo(requestObservable({
            // Closed inside the request lambda, and reopened first thing in both handlers.
            checkWaitingValid = false
            getApiKeepService()
                .checkConferenceState(
                    MiriRenPS.conferenceId.toString(),
                    MiriRenPS.currentNo
                )
        },{
            checkWaitingValid = true
            if(!isWaitingMemberAdd()){
                return@requestObservable
            }
            if(null != it){
                DebugUtils.logI("checkCallerAnswer:" + it.conference.creater,1)
                // A good reply resets the consecutive-failure count used by the error handler.
                MiriRenPS.conferenceConfig.waitingServerCounter = 0
                checkCallerConferenceState(it)
            }
        },{ errorInfo ->
            DebugUtils.loge("checkCallAnswer errorMsg:${errorInfo.errorMsg}",2)
            checkWaitingValid = true
            if(!isWaitingMemberAdd()){
                return@requestObservable
            }
            MiriRenPS.conferenceConfig.waitingServerCounter++
            if(MiriRenPS.conferenceConfig.waitingServerCounter < 2){
                return@requestObservable
            }
            val errorMsg = String.format(LeiaBoxUtils.getContext().getString(R.string.exception_message_waiting_members),errorInfo.errorMsg)
            ErrorEventManager.sendNetworkTips(12019)
            EventManager.netWorkException("checkCallerAnswer",errorInfo.errCode, errorInfo.errorMsg)
            EventManager.callStateCancelled(MiriRenPS.conferenceId, 7)
            MiriRenPS.setCancelCode(ConferenceUserState.ConferenceUserStateTerminate)
            MiriRenPS.instance.setState(PSState.CallerConferenceCancel)
            CallEventCore.sendFailMessage(errorMsg)
        }), compositeDisposable)
    }

    /**
     * Leaves out the local account, so the caller's own accepted entry never counts as a callee.
     */
    private fun checkCalleeAccepted(item:MemberRes):Boolean{
        return (item.memberID != MiriRenPS.currentNo && item.state == ConferenceUserState.ConferenceUserStateAccepted.value)
    }

    /**
     * With at least two members in MembersReady, collects every other member who accepted, starts
     * the call with their leiaID values and reports their member ids joined into one string. With
     * fewer than two members it fetches the conference detail instead. Two or more members in any
     * other state cause no action, and polling continues.
     */
    private fun checkCallerConferenceState(result:StateResponse){
        if(result.conference.members.size >= 2){
            if(result.conference.state == ConferenceState.ConferenceStateMembersReady.value){
                val leiaIds = ArrayList<Int>()
                val memberIds = ArrayList<String>()
                for (item in result.conference.members){
                    if(checkCalleeAccepted(item)){
                        leiaIds.add(item.leiaID)
                        memberIds.add(item.memberID)
                    }
                }
                // If nobody has accepted yet, nothing starts and the next poll tries again.
                if(leiaIds.isNotEmpty()){
                    MiriRenPS.instance.callMiriRen(leiaIds)
                }
                if(memberIds.isNotEmpty()){
                    EventManager.calleeAcceptConference(result.conference.id,StringUtils.connectString(memberIds))
                }
            }
        }else{
            DebugUtils.logI("state: 成员 小于2人",1)
            //如果只有自己就去请求下服务
            checkConferenceDetail()
        }
    }

    /**
     * Fetches the member details and cancels the caller's wait on the first other member found
     * refused, timed out or in system error. Each case has its own error code, cancel reason and
     * message, and members are checked in list order. Errors are reported but leave the state
     * unchanged.
     */
    private fun checkConferenceDetail(){
        ExtUtils.addTo(requestObservable({
            getApiService()
                .getConferenceDetail(MiriRenPS.conferenceId.toString())
        },{
            DebugUtils.logI("state: 成员 ${MiriRenPS.state}",1)
            // Drops the reply if the caller stopped waiting while the request was pending.
            if(!isWaitingMemberAdd()){
                return@requestObservable
            }
            if (it != null && it.members.isNotEmpty()) {
                for (item in it.members){
                    DebugUtils.logI("state:${item.state},${MiriRenPS.currentNo},${item.memberID}",1)
                    if(item.memberID != MiriRenPS.currentNo && item.state == ConferenceUserState.ConferenceUserStateRefused.value){
                        val errorMessage = LeiaBoxUtils.getContext().getString(R.string.exception_message_member_refused)
                        val errorMsg = String.format(LeiaBoxUtils.getContext().getString(R.string.exception_message_waiting_members),errorMessage)
                        ErrorEventManager.sendErrorMessage(12016, LeiaBoxUtils.getContext().getString(R.string.exception_message_member_refused))
                        EventManager.callStateCancelled(MiriRenPS.conferenceId, 7)
                        MiriRenPS.instance.setCallerCancelState(ConferenceUserState.ConferenceUserStateTerminate)
                        CallEventCore.sendFailMessage(errorMsg)
                        return@requestObservable
                    }
                    if(item.memberID != MiriRenPS.currentNo && item.state == ConferenceUserState.ConferenceUserStateTimeout.value){
                        val errorMessage = LeiaBoxUtils.getContext().getString(R.string.exception_message_member_timeout)
                        val errorMsg = String.format(LeiaBoxUtils.getContext().getString(R.string.exception_message_waiting_members),errorMessage)
                        ErrorEventManager.sendErrorMessage(12017, LeiaBoxUtils.getContext().getString(R.string.exception_message_member_timeout))
                        EventManager.callStateCancelled(MiriRenPS.conferenceId, 6)
                        MiriRenPS.instance.setCallerCancelState(ConferenceUserState.ConferenceUserStateTerminate)
                        CallEventCore.sendFailMessage(errorMsg)
                        return@requestObservable
                    }
                    if(item.memberID != MiriRenPS.currentNo && item.state == ConferenceUserState.ConferenceUserStateSystemError.value){
                        val errorMessage = LeiaBoxUtils.getContext().getString(R.string.exception_message_member_system_error)
                        val errorMsg = String.format(LeiaBoxUtils.getContext().getString(R.string.exception_message_waiting_members),errorMessage)
                        ErrorEventManager.sendNetworkTips(12017)
                        EventManager.callStateCancelled(MiriRenPS.conferenceId, 6)
                        MiriRenPS.instance.setCallerCancelState(ConferenceUserState.ConferenceUserStateTerminate)
                        CallEventCore.sendFailMessage(errorMsg)
                        return@requestObservable
                    }
                }
            }
        }, { error ->
            DebugUtils.logI("getConferenceDetail state: 成员 ${error.errorMsg}",1)
            CallEventCore.sendFailMessage("checkCallerConferenceState error")
            EventManager.netWorkException("checkCallerConferenceDetail",error.errCode, error.errorMsg)
        }), compositeDisposable)
    }

    /**
     * Poll for a callee or meeting joiner waiting to be admitted, with replies going to
     * checkConferenceState. Every failure while still waiting is reported as a network exception,
     * and once the consecutive count passes 2 the call is also declined with a system error.
     */
    fun checkCalleeAndInviteWaiting() {
        if(isWaitingJoinConference() && !ExtUtils.isNullString(MiriRenPS.currentNo) && MiriRenPS.conferenceId != -1){
            ExtUtils.addTo(requestObservable({
                getApiService()
                    .checkConferenceState(
                        MiriRenPS.conferenceId.toString(),
                        MiriRenPS.currentNo
                    )
            },{
                if(!isWaitingJoinConference()){
                    return@requestObservable
                }
                // A good reply resets the consecutive-failure count.
                MiriRenPS.conferenceConfig.waitingServerCounter = 0
                if(null != it){
                    checkConferenceState(it)
                }
            },{ errorInfo ->
                if(!isWaitingJoinConference()){
                    return@requestObservable
                }
                MiriRenPS.conferenceConfig.waitingServerCounter++
                if(MiriRenPS.conferenceConfig.waitingServerCounter > 2){
                    val errorMsg = String.format(LeiaBoxUtils.getContext().getString(R.string.exception_message_waiting_conference),errorInfo.errorMsg)
                    ErrorEventManager.sendNetworkTips(11009)
                    EventManager.callStateDeclined(MiriRenPS.conferenceId, MiriRenPS.currentNo, 3)
                    MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateSystemError)
                    CallEventCore.sendFailMessage(errorMsg)
                }
                EventManager.netWorkException("checkCalleeAndInviteWaiting",errorInfo.errCode, errorInfo.errorMsg)
                DebugUtils.loge("checkCalleeAndInviteWaiting errorMsg:${errorInfo.errorMsg}",3)
            }), compositeDisposable)
        }
    }

    /**
     * Decides the waiting member's next step. In MembersReady or Talking with two or more members,
     * it finds the local entry: acceptance moves toward joining the channel, while refusal,
     * timeout or system error declines the call. Any other member state keeps waiting. Fewer than
     * two members declines, Cancelled ends the call as refused, and other conference states are
     * ignored.
     */
    private fun checkConferenceState(result:StateResponse){
        if(result.conference.state == ConferenceState.ConferenceStateMembersReady.value
            || result.conference.state == ConferenceState.ConferenceStateTalking.value){
            if(result.conference.members.size >= 2){
                DebugUtils.logI("被呼叫：${result.conference.channelID},${result.conference.channelKey}",2)
                for (item in result.conference.members){
                    if(MiriRenPS.currentNo == item.memberID){
                        if(item.state == ConferenceUserState.ConferenceUserStateAccepted.value){
                            DebugUtils.logI("ConferenceUserStateAccepted state:${MiriRenPS.state}",1)
                            if(MiriRenPS.state == PSState.CalleeConferenceWaitJoinConference){
                                // An existing session id is enough to move on, and the reply's
                                // channel id and key are not copied.
                                if(!ExtUtils.isNullString(MiriRenPS.conferenceConfig.mSessionId)){
                                    DebugUtils.logI("CalleeConferenceLaunchLeiaTalking ",1)
                                    MiriRenPS.instance.setState(PSState.CalleeConferenceWaitingJoinChannel)
                                    return
                                }
                                // Without a session id, both channel id and key must be present.
                                // Otherwise it returns, and the next poll retries.
                                if(!ExtUtils.isNullString(result.conference.channelID) && !ExtUtils.isNullString(result.conference.channelKey)){
                                    DebugUtils.logI("CalleeConferenceLaunchLeiaTalking ",1)
                                    MiriRenPS.conferenceConfig.roomId = result.conference.channelID ?: ""
                                    MiriRenPS.conferenceConfig.roomKey = result.conference.channelKey ?: ""
                                    MiriRenPS.instance.setState(PSState.CalleeConferenceWaitingJoinChannel)
                                }
                                return
                            }
                            // A meeting joiner moves on at acceptance alone, without channel data
                            // from this reply.
                            if(MiriRenPS.state == PSState.JoinMeetingWaitingJoinConference){
                                DebugUtils.logI("JoinMeetingWaitingJoinChannel ",1)
                                MiriRenPS.instance.setState(PSState.JoinMeetingWaitingJoinChannel)
                            }
                        }else if(item.state == ConferenceUserState.ConferenceUserStateRefused.value
                            || item.state == ConferenceUserState.ConferenceUserStateTimeout.value
                            || item.state == ConferenceUserState.ConferenceUserStateSystemError.value){
                            val errorMsg = String.format(LeiaBoxUtils.getContext().getString(R.string.exception_message_waiting_conference),LeiaBoxUtils.getContext().getString(R.string.exception_message_conference_state_error))
                            ErrorEventManager.sendNetworkTips(11008)
                            EventManager.callStateDeclined(MiriRenPS.conferenceId, MiriRenPS.currentNo, 3)
                            MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateSystemError)
                            CallEventCore.sendFailMessage(errorMsg)
                        }
                        // Stops after the local member's entry. If currentNo is not among the
                        // members, the loop ends with no action and the wait continues.
                        return
                    }
                }
            }else{
                val errorMsg = String.format(LeiaBoxUtils.getContext().getString(R.string.exception_message_waiting_conference),LeiaBoxUtils.getContext().getString(R.string.exception_message_conference_fewer_member))
                ErrorEventManager.sendNetworkTips(11007)
                EventManager.callStateDeclined(MiriRenPS.conferenceId, MiriRenPS.currentNo, 3)
                MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateSystemError)
                CallEventCore.sendFailMessage(errorMsg)
            }
        }else if(result.conference.state == ConferenceState.ConferenceStateCancelled.value){
            val errorMsg = LeiaBoxUtils.getContext().getString(R.string.exception_message_conference_finish)
            ErrorEventManager.sendErrorMessage(11016,errorMsg)
            EventManager.callStateDeclined(MiriRenPS.conferenceId, MiriRenPS.currentNo, 6)
            CallEventCore.sendFailMessage(errorMsg)
            MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
        }

    }

    /**
     * Polls the conference during a call. retCode 2001 is only logged. A retCode 0 reply in
     * MembersReady or Talking with two or more members refreshes the current conference and member
     * list. Fewer members stops the call with reason 2, and any other conference state stops it
     * with reason 4. Other retCodes and errors only report.
     */
    fun checkTalkingState() {
        if(!MiriRenPS.instance.isInCalling){
            return
        }
        ExtUtils.addTo(requestDefaultObservable({
            getApiKeepService()
                .checkConferenceState(
                    MiriRenPS.conferenceId.toString(),
                    MiriRenPS.currentNo
                )
        },{
            if(!MiriRenPS.instance.isInCalling){
                return@requestDefaultObservable
            }
            if(it.retCode == 2001){
                DebugUtils.logI("caller conference busy",1)
            }else if(it.retCode == 0 && it.data != null){
                it.data?.let {result ->
                    if((result.conference.state == ConferenceState.ConferenceStateMembersReady.value
                                || result.conference.state == ConferenceState.ConferenceStateTalking.value)){
                        if(result.conference.members.size >= 2){
                            MiriRenPS.conferenceConfig.currentConference = result.conference
                            MiriRenPS.conferenceConfig.mTotalCallList = result.conference.members
                            // Invite checks run only while invites are pending, and
                            // checkInviteList repeats the empty check.
                            if(MiriRenPS.conferenceConfig.mInviteList.isNotEmpty()){
                                checkInviteList(result.conference.members)
                            }
                        }else{
                            EventManager.callStateStopped(MiriRenPS.conferenceId, 2)
                            // Any state other than CallerConferenceTalking ends the call on the
                            // callee side.
                            if (MiriRenPS.state == PSState.CallerConferenceTalking) {
                                MiriRenPS.instance.setState(PSState.CallerConferenceEndTalking)
                            }else{
                                MiriRenPS.instance.setState(PSState.CalleeConferenceEndTalking)
                            }
                        }
                    }else{
                        EventManager.callStateStopped(MiriRenPS.conferenceId, 4)
                        if (MiriRenPS.state == PSState.CallerConferenceTalking){
                            MiriRenPS.instance.setState(PSState.CallerConferenceEndTalking)
                        }else{
                            MiriRenPS.instance.setState(PSState.CalleeConferenceEndTalking)
                        }
                    }
                }
            }
        }, {errorInfo ->
            if(!MiriRenPS.instance.isInCalling){
                return@requestDefaultObservable
            }
            EventManager.netWorkException("checkCallerTalking",errorInfo.errCode, errorInfo.errorMsg)
            DebugUtils.loge("checkCallerTalking errorMsg:${errorInfo.errorMsg}",3)
        }), compositeDisposable)
    }

    /**
     * A timeout check with no request. While waiting for IM after joining, each call increments
     * waitingCounter, and once it passes calleeTimeoutCount the call is declined as a timeout.
     * Example: with calleeTimeoutCount 20, the 21st such call cancels.
     */
    fun checkInviteAndCalleeConference() {
        if (MiriRenPS.currentNo.isNotEmpty() && MiriRenPS.conferenceId != -1) {
            if(MiriRenPS.state == PSState.JoinMeetingJoinConferenceWaitingForIM
                || MiriRenPS.state == PSState.CalleeConferenceJoinConferenceWaitingForIM){
                MiriRenPS.conferenceConfig.waitingCounter++
                if(MiriRenPS.conferenceConfig.waitingCounter > MiriRenPS.getSDKConfig().calleeTimeoutCount){
                    DebugUtils.logI("IM connect timeout:${MiriRenPS.state}",1)
                    EventManager.callStateDeclined(MiriRenPS.conferenceId, MiriRenPS.currentNo, 2)
                    MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateTimeout)
                    CallEventCore.sendFailMessage("checkInviteAndCalleeConference  waiting for im is timeout:${MiriRenPS.getSDKConfig().calleeTimeoutCount}")
                }
            }

        }
    }

    /**
     * When both auto-answer flags are on and the callee is waiting for the user's choice, turns
     * autoAnswerMode off and reruns the state machine. The flag stays off afterwards.
     */
    fun checkAutoAnswerWaitingMode() {
        if(MiriRenPS.getExternalConfig().autoAnswerWaitingMode && MiriRenPS.getExternalConfig().autoAnswerMode){
            if(MiriRenPS.state == PSState.CalleeConferenceWaitingUserChoose){
                MiriRenPS.getExternalConfig().autoAnswerMode = false
                MiriRenPS.instance.stateMachine()
            }
        }

    }

    /**
     * For each invited id not yet among the members, fetches the conference detail and reports a
     * failed add when that invitee's entry from this caller is still in Create or Timeout. Each
     * such id is removed from mInviteList right after its request is issued, so it is checked only
     * once.
     */
    private fun checkInviteList(mTotalCallList: ArrayList<MemberRes>) {
        if(MiriRenPS.conferenceConfig.mInviteList.isEmpty()){
            return
        }
        // Iterates over a copy because entries are removed from mInviteList inside the loop.
        for (item in MiriRenPS.conferenceConfig.mInviteList.toList()){
            // Invitees already among the members are skipped and stay in the invite list.
            val index =  mTotalCallList.indexOfLast { it.memberID == item }
            if(index != -1){
                continue
            }
            DebugUtils.logI("checkInviteList")
            ExtUtils.addTo(requestObservable({
                getApiService()
                    .getConferenceDetail(MiriRenPS.conferenceId.toString())
            },{
                // Replies that arrive after the call has ended are dropped.
                if(!MiriRenPS.instance.isInCalling){
                    return@requestObservable
                }
                if(null != it && it.members.isNotEmpty()){
                    DebugUtils.logI("checkInviteList",2)
                    // Matches both the invitee id and this account as caller. indexOfLast takes
                    // the last matching entry when there are several.
                    val index = it.members.indexOfLast {member ->
                        (member.memberID == item && member.callerID == MiriRenPS.currentNo)
                    }
                    if (index != -1 && (it.members[index].state == ConferenceUserState.ConferenceUserStateCreate.value
                                ||it.members[index].state == ConferenceUserState.ConferenceUserStateTimeout.value)){
                        DebugUtils.logI("checkInviteList",3)
                        EventManager.callAddMemberFail(MiriRenPS.conferenceId, item, 2)
                    }else if(index != -1 && it.members[index].state == ConferenceUserState.ConferenceUserStateRefused.value){
                    }
                }
            }),compositeDisposable)
            MiriRenPS.conferenceConfig.mInviteList.remove(item)
        }
    }

    /**
     * Resets all counters, reopens every block, empties the delay window and disposes pending
     * requests, whose handlers then no longer run to reopen the blocks themselves. netDelay and
     * the shared config's counters are not touched here.
     */
    fun clear() {
        uploadDeviceCount = 0
        sniffConferenceCount = 0
        updateTickCount = 0
        checkWaitingValid = true
        sniffConferenceValid = true
        sniffConferenceServerValid = true
        updateTickValid = true
        postDeviceValid = true
        tickQueue.clear()
        compositeDisposable.clear()
    }

}
