/*
 * Holds the mutable per-call state that the caller request and handler objects share through
 * MiriRenPS.conferenceConfig. CallerCheckOnGoingSuccess writes currentConference and
 * waitingForCall. CallerStartConferenceRequest sends roomId, mSessionId and roomKey, and
 * CallerCancelConferenceRequest sends currentConference.id. Being a data class with var lists,
 * copy() is shallow, so a copy and the original share the same list instances.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.net.model.AvatarEntity
import com.cysavan.hileiaps.net.model.ConferenceRes
import com.cysavan.hileiaps.net.model.MemberRes
import com.cysavan.hileiaps.net.model.UserResponse

/**
 * The current conference of this device (as caller, callee or joiner). recoverConfig() resets
 * every field to its constructor default.
 */
data class ConferenceConfig(
    var currentConference: ConferenceRes = ConferenceRes(),   // 当前会议
    var wantedConferences: ArrayList<ConferenceRes> = ArrayList(), // sniff 到的来电会议
    var leiaUser: UserResponse = UserResponse(),               // 申请到的临时账号
    var isCaller: Boolean = false,
    var isHangup: Boolean = false,
    var needJoin: Boolean = false,
    var waitingForCall: Boolean = false,
    var needShowFloat: Boolean = true,
    var mSessionId: String = "",
    var roomId: String = "",
    var roomKey: String = "",
    var selfUserId: String = "",
    var fullScreenId: String = "",
    var callResolution: Int = 100,
    var scheduleCode: String? = null,
    var autoAnswerString: String = "0",
    var mDataList: ArrayList<Any> = arrayListOf("", "", ""),   // userData1..3 of the call
    var beCaller: ArrayList<Caller> = ArrayList(),             // 被呼叫人
    var userIds: ArrayList<String> = ArrayList(),
    var mTotalCallList: ArrayList<MemberRes> = ArrayList(),
    var mTotalAvatarList: ArrayList<AvatarEntity> = ArrayList(),
    var mInviteList: ArrayList<String> = ArrayList(),
    var waitingCounter: Int = 0,
    var waitingServerCounter: Int = 0,
    var loginCount: Int = 0,
    var sniffCount: Int = 0,
) {
    /**
     * Resets in place, so everyone holding this object sees the reset. Lists reset with clear()
     * keep their instance, so an earlier reference to wantedConferences, beCaller, userIds,
     * mTotalAvatarList or mInviteList also becomes empty. mTotalCallList and mDataList get new
     * instances instead, so earlier references to those keep their old items.
     */
    fun recoverConfig() {
        currentConference = ConferenceRes()
        wantedConferences.clear()
        leiaUser = UserResponse()
        isCaller = false
        isHangup = false
        needJoin = false
        waitingForCall = false
        needShowFloat = true
        mSessionId = ""
        roomId = ""
        roomKey = ""
        selfUserId = ""
        fullScreenId = ""
        callResolution = 100
        scheduleCode = null
        autoAnswerString = "0"
        mDataList = arrayListOf("", "", "")
        beCaller.clear()
        userIds.clear()
        mTotalCallList = ArrayList()
        mTotalAvatarList.clear()
        mInviteList.clear()
        waitingCounter = 0
        waitingServerCounter = 0
        loginCount = 0
        sniffCount = 0
    }
}
