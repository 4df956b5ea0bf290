/*
 * Holds SDK-wide constants, config objects and state flags for the whole process. @JvmField makes
 * each one a plain static field for Java callers, with no getter. The val configs stay the same
 * single instance and are changed in place. The var fields can be reassigned by any code.
 */
package com.cysavan.hileiaps.manager

import com.cysavan.hileiaps.manager.core.CallingState
import com.cysavan.hileiaps.manager.core.ConferenceConfig
import com.cysavan.hileiaps.manager.core.ExternalConfig
import com.cysavan.hileiaps.manager.core.FloatWidgetConfig
import com.cysavan.hileiaps.manager.core.RecordConfig
import com.cysavan.hileiaps.manager.core.SDKConfig
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState

import kotlin.jvm.JvmField

object MiriRenPSManager {
    const val TAG = "MiriRenPSManager"

    /**
     * HiLeiPSKit.getVersion returns this constant.
     */
    const val VERSION = "2.1.19_240226"

    @JvmField
    val SDK_CONFIG = SDKConfig()

    /**
     * This is a var so that both configFloatConfig methods can swap in a new object. Readers
     * should fetch it again rather than keep a copy.
     */
    @JvmField
    var WIDGET_CONFIG = FloatWidgetConfig()

    @JvmField
    val CONFERENCE_CONFIG = ConferenceConfig()

    @JvmField
    val EXTERNAL_CONFIG = ExternalConfig()

    @JvmField
    val RECORD_CONFIG = RecordConfig()

    @JvmField
    val CALLING_STATE = CallingState()

    @JvmField
    var CANCEL_CODE = ConferenceUserState.ConferenceUserStateCreate

    /** 当前SDK所处的状态 */
    @JvmField
    var STATE = PSState.MainInit

    /** 暂停标记 */
    @JvmField
    var PAUSE_MARK = false

    /** 加入过程是否需要校验  */
    @JvmField
    var CHECK_ON_GOING = false
    /**
     * 是否为一般悬浮窗模式
     */
    @JvmField
    var IS_NORMAL_FLOAT_MODE = true
}
