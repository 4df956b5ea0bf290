/*
 * Tracks app visibility: start clears and stop sets AppLifecycleState's background flag, each then
 * logging a localized message and sending it through CallEventCore.
 */
package com.cysavan.hileiaps.utils.process

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils

class LifecycleWatcher : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        // The state is set first, so it changes even if reading the string or sending the message
        // fails.
        AppLifecycleState.getInstance().setInBackground(false)
        val info = LeiaBoxUtils.getContext().getString(R.string.app_is_foreground)
        DebugUtils.logI(info)
        CallEventCore.sendInfoMessage(info)
    }

    override fun onStop(owner: LifecycleOwner) {
        AppLifecycleState.getInstance().setInBackground(true)
        val info = LeiaBoxUtils.getContext().getString(R.string.app_is_background)
        DebugUtils.logI(info)
        CallEventCore.sendInfoMessage(info)
    }
}
