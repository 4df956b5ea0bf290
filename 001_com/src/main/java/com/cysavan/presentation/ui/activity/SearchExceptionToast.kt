/*
 * Shows an exception's localized message as a toast, passing it through even when the message is
 * null.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.publiclib.toast.ToastUtils

internal object SearchExceptionToast : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        ToastUtils.show(it.localizedMessage as CharSequence?)
    }
}
