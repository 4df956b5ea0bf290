/*
 * Holds mutable settings passed in from outside: optional coordinates as strings, flags for
 * answering, preview and display behaviour, a Long, a message string and a count.
 */
package com.cysavan.hileiaps.manager.core

/**
 * Every field has a default, so ExternalConfig() alone gives a usable instance and callers set
 * only what they need.
 */
data class ExternalConfig(
    var latitude: String? = null,
    var longitude: String? = null,
    var autoAnswerWaitingMode: Boolean = false,
    var autoAnswerMode: Boolean = false,
    var autoPreviewMode: Boolean = false,
    var usbCameraAutoPreviewMode: Boolean = false,
    var showAvatarAndInvitation: Boolean = true, // 是否显示对应的头像及接入邀请按钮
    var hideWorkbench: Boolean = false,
    var showImageButton: Boolean = true,
    var scheduleConfig: Boolean = false,
    var needRecord: Boolean = true,
    var loginMiriRenTime: Long = 0L,
    var sniffToast: String = "",
    var sniffCount: Int = -1,
)
