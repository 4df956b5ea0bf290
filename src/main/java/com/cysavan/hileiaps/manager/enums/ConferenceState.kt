package com.cysavan.hileiaps.manager.enums

/**
 * Codes 0 to 5 follow declaration order, so value equals ordinal.
 */
enum class ConferenceState(val value: Int) {
    // 创建会议 种子初次创建
    ConferenceStateCreate(0),
    // 成员入会准备完成
    ConferenceStateMembersReady(1),
    // 通话中
    ConferenceStateTalking(2),
    // 结束通话
    ConferenceStateTalkEnd(3),
    // 会议结束
    ConferenceStateEnd(4),
    // 取消
    ConferenceStateCancelled(5);

}
