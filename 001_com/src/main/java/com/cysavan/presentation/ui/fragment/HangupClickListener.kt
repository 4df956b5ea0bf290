/*
 * Ends the local side of the call when the hang-up button is tapped. It raises the UI event,
 * reports the hang-up message, then lets the activity end the call.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.core.ErrorEventManager
import com.cysavan.hileiaps.manager.event.UIEventManager
import com.cysavan.presentation.ui.activity.CallingActivity
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.publiclib.utils.OnMultiClickListener

/**
 * 挂断按钮的事件处理
 * Hangup button event handling
 */
internal class HangupClickListener(private val fragment: CallingVideoFragment) : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        // Disables the button first so that a second tap cannot rerun the hang-up sequence.
        fragment.requireView().findViewById<HiAlphaImageButton>(R.id.btn_hangup).isEnabled = false
        //挂断本端
        UIEventManager.callUIEvent("hangup")
        // Sends the hang-up message through ErrorEventManager before the activity ends the call.
        ErrorEventManager.sendErrorMessage(13002, R.string.exception_message_hangup)
        (fragment.requireActivity() as CallingActivity).endOfCall()
    }
}
