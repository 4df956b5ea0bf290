/*
 * Holds the mutable state of one call: timing base, channel, media toggles, called user ids and
 * per-control enable flags. recoverConfig resets these fields in place so one instance can be
 * reused across calls. It empties the existing id list rather than replacing it, so any other
 * holder of that list also sees it emptied.
 */
package com.cysavan.hileiaps.manager.core

data class CallingState(
    var chronometerBase: Long = 0,                      // 通话计时基准

    var callType: Int = 0,                              // 当前会话的类型
    var channelId: String? = null,                      // 渠道id
    var channelKey: Int? = null,                        // 渠道key
    var qualityLevel: Int = 0,                          // 会话当前渠道质量
    var isCooperationInfoValid: Boolean = false,        // 当前的通话数据是否有效
    var isScreenSharing: Boolean = false,               // 是否正在屏幕共享
    var isFlashLight: Boolean = false,                  // 闪光灯状态，这里记录自己的设置
    var isCameraOpen: Boolean = false,                  // 摄像头是否开启
    var sCalledUserIds: ArrayList<String> = ArrayList(), // 当前被叫方用户id列表
    var mControlMode: Int = 0,                          // 操控模式
    var isCanFocus: Boolean = true,                     // 是否能开启聚焦
    var isFrontCamera: Boolean = false,                 // 是否是前置摄像头

    var isMicOpen: Boolean = false,                     // 麦克开或关
    var isSpeakerOpen: Boolean = false,                 // 扬声器开或关

    var isMicEnable: Boolean = true,
    var isCameraEnable: Boolean = true,
    var isSpeakerEnable: Boolean = true,
    var isFlashLightEnable: Boolean = true
) {

    /**
     * 将通话状态恢复为默认值
     */
    fun recoverConfig() {
        chronometerBase = 0
        callType = 0
        channelId = null
        channelKey = null
        qualityLevel = 0
        isCooperationInfoValid = false
        isScreenSharing = false
        isCameraOpen = false
        sCalledUserIds.clear()
        // Reset uses NORMAL_MODE rather than the literal 0 default, so it matches the constructor
        // default only if that constant equals 0.
        mControlMode = NORMAL_MODE
        isCanFocus = true
        isFrontCamera = false
        isMicOpen = false
        isSpeakerOpen = false

        // Enable flags go back to true while the open flags above go back to false, so every
        // control is available again but off.
        isMicEnable = true
        isCameraEnable = true
        isSpeakerEnable = true
        isFlashLightEnable = true
        isFlashLight = false
    }
}
