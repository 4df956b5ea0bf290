package com.cysavan.hileiaps.dialog

import android.content.DialogInterface
import java.lang.ref.WeakReference

/**
 * Wraps a dialog's listeners so that the dialog's stored messages hold them weakly: a dialog kept
 * alive by the framework does not keep its screen alive through them. null stays null.
 */
object DialogInterfaceProxy {
    @JvmStatic
    fun proxy(listener: DialogInterface.OnCancelListener?): DialogInterface.OnCancelListener? =
        listener?.let { WeakReference(it) }?.let { ref -> DialogInterface.OnCancelListener { ref.get()?.onCancel(it) } }

    @JvmStatic
    fun proxy(listener: DialogInterface.OnDismissListener?): DialogInterface.OnDismissListener? =
        listener?.let { WeakReference(it) }?.let { ref -> DialogInterface.OnDismissListener { ref.get()?.onDismiss(it) } }

    @JvmStatic
    fun proxy(listener: DialogInterface.OnShowListener?): DialogInterface.OnShowListener? =
        listener?.let { WeakReference(it) }?.let { ref -> DialogInterface.OnShowListener { ref.get()?.onShow(it) } }
}
