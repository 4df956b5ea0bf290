/*
 * When invoked, shows the exception's localizedMessage as a toast through ToastUtils.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.publiclib.toast.ToastUtils

internal object ContactErrorToast : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        ToastUtils.show(exception.localizedMessage)
    }
}
