/*
 * Listens for USB attach and detach broadcasts and passes each device to a single listener, tagged
 * ATTACHED or DETACHED. Callers set the listener, call registerUsbReceiver, and later call
 * unregisterUsbReceiver with the same context.
 */
package com.cysavan.presentation.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

/**
 * Tells its listener when a USB device is attached or detached.
 */
class USBBroadcastReceiver : BroadcastReceiver() {

    enum class State { ATTACHED, DETACHED }

    private var listener: ((UsbDevice, State) -> Unit)? = null

    fun setUsbListener(listener: ((UsbDevice, State) -> Unit)?) {
        this.listener = listener
    }

    fun registerUsbReceiver(context: Context) {
        val filter = IntentFilter()
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        context.registerReceiver(this, filter)
    }

    fun unregisterUsbReceiver(context: Context) {
        context.unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // If the intent has no device extra, the method returns here, so the listener never gets a
        // null device.
        @Suppress("DEPRECATION")
        val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE) ?: return
        // Only the two registered actions reach the listener, and if no listener is set the event
        // is dropped.
        when (intent.action) {
            UsbManager.ACTION_USB_DEVICE_ATTACHED -> listener?.invoke(device, State.ATTACHED)
            UsbManager.ACTION_USB_DEVICE_DETACHED -> listener?.invoke(device, State.DETACHED)
        }
    }
}
