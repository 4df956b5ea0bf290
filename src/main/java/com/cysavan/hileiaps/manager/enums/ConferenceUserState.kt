package com.cysavan.hileiaps.manager.enums

/// 顶级会议用户状态
enum class ConferenceUserState(val value: Int) {
    // 初次创建
    ConferenceUserStateCreate(0),
    // 呼叫已发出，被叫未操作
    ConferenceUserStatePaused(1),
    // 被叫接受
    ConferenceUserStateAccepted(2),
    // 被叫拒绝
    ConferenceUserStateRefused(3),
    // 超时未响应
    ConferenceUserStateTimeout(4),
    // 应用侧无可用resource
    ConferenceUserStateNoMoreAccount(5),
    // 主动终止（取消/挂断）
    ConferenceUserStateTerminate(6),
    // 系统错误
    ConferenceUserStateSystemError(7),
    // 只有自己在会议中
    ConferenceUserStateOnlyOne(8),
    // 被抢答
    ConferenceUserStateGrabbed(9);
}
