/*
 * Holds the SDK's settings together with constants for the view modes, numbered 0 to 5, and two
 * ringing-state values, 0 and 1. SDKConfig is a mutable data class, so a copy() is shallow and
 * shares nested objects such as currentInfo, navigatorEngine and floatPermission with the
 * original.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.interfaces.IFloatPermission
import com.cysavan.hileiaps.navigation.NavigatorEngine
import com.cysavan.hileiaps.net.model.ContactResponse

//normal模式
const val NORMAL_MODE = 0
//freezed模式
const val FREEZE_MODE = 1
//whiteboard模式
const val WHITEBOARD_MODE = 2
//mark模式
const val MARK_MODE = 3
//slam模式
const val SLAM_MODE =4
//screensharing模式
const val SCREENSHARING_MODE =5

const val STATE_UNRINGING = 0

const val STATE_RINGING = 1

/**
 * Every field has a default, so SDKConfig() alone builds a config. The caller timeout count
 * defaults to 20 and the callee's to 60, and volume and lastConferenceId start at -1. Being a data
 * class, its generated toString and equals cover every field, including token, loginPassword,
 * appKey and secret, so logging a config prints those values.
 */
data class SDKConfig(

    var currentInfo: ContactResponse = ContactResponse(),

    var token: String = "",

    /**
     * 是否需要进行屏幕共享
     */
    var needScreenShare: Boolean = false,


    var debugModel: Boolean = false,

    var autoAnswerEnabled: Boolean = false,

    var timeoutCount: Int = 20,

    var calleeTimeoutCount: Int = 60,

    var loginPassword: String = "YOUR_LOGIN_PASSWORD",

    var aesMode: Boolean = true,

    // 标志位
    var mFlags: Int = 0,

    var needUploadDeviceInfo: Boolean = false,

    var uploadDeviceTime: Int = 5,

    var sniffConferenceTime: Int = 1,

    var updateTickTime: Int = 5,

      var appKey :String = "YOUR_APP_KEY",
      var secret :String = "YOUR_APP_SECRET",


      var navigatorEngine : NavigatorEngine?  = null,

      var floatPermission : IFloatPermission? = null,

      var productName : String = "Android",

      var aecOnOff : Boolean = false,

      var packageName : String = "",

      var vibrateOnOff : Boolean = true,

      var sendErrorEvent : Boolean = false,

      var remoteHighLowStream : Boolean = false,

      var sdkRequestFloat : Boolean = true,

      var volume : Int = -1,

      var lastConferenceId : Int = -1,


      var autoTest : Boolean = false,

      var uploadLog : Boolean = false,

      var sentryDSN : String = "YOUR_SENTRY_DSN",

      var isForegroundService : Boolean = true,


)
