package com.cysavan.hileiaps.manager.enums

/**
 * Codes are grouped by role: 0-3 for the main service, 101-116 for the caller, 200-215 for the
 * callee and 301 upward for joining a meeting. The JoinMeeting codes skip 305, so look states up
 * by value, never by ordinal.
 */
enum class PSState(val value: Int) {
    /**
     * These main codes do not match PSMainState. Running is 1 here but 2 there, and Stopped is 3
     * here but 6 there, so a raw value from one enum cannot be read as the other.
     */
    MainInit(0),
    MainRunning(1),
    MainPaused(2),
    MainStopped(3),

    // [Caller]. IM 查看当前通话，通话检查中
    CallerConferenceCheckOnGoing(101),

    // [Caller]. 申请注册中  stage created
    CallerConferenceStart(102),

    // [Caller]. Leia 账号申请中（获取 account/token）
    CallerLeiaAccountApply(103),

    // [Caller]. Leia 账号登录（完成登录）
    CallerLeiaAccountLogin(104),

    // [Caller]. 会议创建中（发呼呼叫）waiting call
    CallerConferenceApply(105),

    // [Caller]. 会议/呼叫通话中（邀请add成员中（等待成员 accept））
    CallerConferenceAddMember(106),

    // [Caller]. 会议/呼叫中（等待成员 Ready）ready
    CallerConferenceWaitingMember(107),

    // [Caller]. 通知 PS 进入会议/呼叫中（Leia 入会中（当前尚未建立呼叫））
    CallerConferenceWaitingJoinChannel(108),

    // [Caller]. 会议建立（已入会/成功）
    CallerConferenceJoinChannelSucceeded(109),

    // [Caller]. 会议开始后对话中（talking） talking
    CallerConferenceTalking(110),

    // [Caller]. 会议开始后对话结束（talking end）
    CallerConferenceEndTalking(111),

    // [Caller]. 会议退出（exit）
    CallerConferenceExit(112),

    // [Caller]. 会议资源释放中
    CallerConferenceReleasing(113),

    // [Caller]. LeiaAccount 资源释放中
    CallerLeiaAccountReleasing(114),

    // [Caller]. 会议/呼叫结束
    CallerConferenceEnd(115),

    // [Caller]. 会议/呼叫取消
    CallerConferenceCancel(116),


    // [Callee]. 主叫呼叫中
    CalleeConferenceComingCall(200),
    // [Callee]. 接听中（Waiting for leia account）
    CalleeConferenceComing(201),
    // [Callee]. 等待用户选择
    CalleeConferenceWaitingUserChoose(202),
    // [Callee]. Leia 账号资源申请中
    CalleeLeiaAccountApply(203),
    // [Callee]. Leia 账号登录中
    CalleeLeiaAccountLogin(204),
    // [Callee]. 通知 PS 进入呼叫中
    CalleeConferenceEnter(205),
    // [Callee]. 通知 PS 进入加入会议中
    CalleeConferenceWaitJoinConference(206),
    // [Callee]. 开始加入会议的等待IM回调中
    CalleeConferenceJoinConferenceWaitingForIM(207),
    // [Callee]. 等待进入会议
    CalleeConferenceWaitingJoinChannel(208),
    // [Callee]. 等待成员 Talking
    CalleeConferenceJoinChannelSucceeded(209),
    // [Callee]. 呼叫中（talking）
    CalleeConferenceTalking(210),
    // [Callee]. 呼叫中（talking end）
    CalleeConferenceEndTalking(211),
    // [Callee]. 退出会议（exit）
    CalleeConferenceExit(212),
    // [Callee]. Leia 资源释放中
    CalleeLeiaAccountReleasing(213),
    // [Callee]. 呼叫结束
    CalleeConferenceEnd(214),
    // [Callee]. 呼叫取消
    CalleeConferenceCancel(215),


    // [JoinMeeting]. 开始加入会议的等待入会中
    JoinMeetingWaitingJoinConference(301),
    // [JoinMeeting]. 开始加入会议的等待IM回调中
    JoinMeetingJoinConferenceWaitingForIM(302),
    // [JoinMeeting]. 等待进入会议
    JoinMeetingWaitingJoinChannel(303),
    // [JoinMeeting]. 进入会议
    JoinMeetingLaunchLeiaTalkSucceeded(304),
    // [JoinMeeting]. 入会Talking
    JoinMeetingTalking(306);




}
