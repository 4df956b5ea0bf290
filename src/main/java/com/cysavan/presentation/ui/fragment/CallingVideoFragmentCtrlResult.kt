package com.cysavan.presentation.ui.fragment

import com.cysavan.miriren.R
import com.cysavan.publiclib.toast.ToastUtils

/** A SLAM switch the engine refused is told to the user with its code. */
internal fun CallingVideoFragment.analyticalCtrlResult(isSuccess: Boolean, code: Int) {
    if (!isSuccess) ToastUtils.show(getString(R.string.label_slam_operation_failed) + " ($code)")
}
