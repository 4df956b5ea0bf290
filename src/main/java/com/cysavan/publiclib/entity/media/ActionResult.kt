package com.cysavan.publiclib.entity.media

/**
 * The outcome of a cooperation operation in a call, posted on the "channel_operation_result" bus.
 */
class ActionResult {
    var type: ACTION_TYPE? = null
    var description: String? = null

    enum class ACTION_TYPE {
        MARK, FREEZE, BOARD, FOCUS, REMOTE_CONTROL, SCREEN_SHARING, SLAM, TRANSFER_HOST, ZOOM
    }
}
