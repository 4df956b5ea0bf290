package com.cysavan.publiclib.entity.reqresult

/**
 * A control-mode change in a call (board, mark, freeze, SLAM, screen sharing…): whether it is on
 * ([status]), its [type], who owns it ([ownerId], [isMyself]) and who is controlled ([btCtrlId]).
 * A request's outcome is a [Success] or a plain result with the error [code].
 */
open class CtrlResult<T> {
    var status: Boolean = false
    var isMyself: Boolean = false
    var type: Int = 0
    var ownerId: String? = null
    var btCtrlId: String? = null
    var data: T? = null
    var code: Int = 0

    class Success<T>(data: T?) : CtrlResult<T>() {
        init {
            this.status = true
            this.data = data
        }
    }
}
