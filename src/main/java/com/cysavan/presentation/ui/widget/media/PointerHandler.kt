/*
 * Handler bound to a given looper that, on message 0, refreshes the pointer's state and requests a
 * redraw of the pointer layout.
 */
package com.cysavan.presentation.ui.widget.media

import android.os.Handler
import android.os.Looper
import android.os.Message

internal class PointerHandler(
    private val pointer: PointerLayout.Pointer,
    private val pointerLayout: PointerLayout,
    looper: Looper
) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // Other message codes are ignored.
        when (msg.what) {
            0 -> {
                pointer.flushState()
                pointerLayout.postInvalidate()
            }
        }
    }
}
