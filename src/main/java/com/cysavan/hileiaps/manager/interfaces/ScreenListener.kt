/*
 * Wraps a BroadcastReceiver registered at run time. begin stores the listener and registers for
 * screen on, screen off and user present. onReceive forwards each of those actions to the
 * listener, and unregisterListener undoes both steps. The listener field doubles as the registered
 * flag.
 */
package com.cysavan.hileiaps.manager.interfaces

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/** Reports screen on, screen off and unlock to its listener while registered. */
class ScreenListener(private val context: Context) {

    interface ScreenStateListener {
        fun onScreenOn()
        fun onScreenOff()
        fun onUserPresent()
    }

    private var listener: ScreenStateListener? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_ON -> listener?.onScreenOn()
                Intent.ACTION_SCREEN_OFF -> listener?.onScreenOff()
                Intent.ACTION_USER_PRESENT -> listener?.onUserPresent()
            }
        }
    }

    fun begin(listener: ScreenStateListener) {
        this.listener = listener
        val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        context.registerReceiver(receiver, filter)
    }

    fun unregisterListener() {
        // A null listener means nothing is registered. A repeated call, or one made before begin,
        // returns here rather than reaching unregisterReceiver, which throws for a receiver that
        // is not registered.
        if (listener == null) return
        listener = null
        context.unregisterReceiver(receiver)
    }
}
