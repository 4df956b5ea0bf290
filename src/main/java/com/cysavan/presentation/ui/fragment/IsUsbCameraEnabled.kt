package com.cysavan.presentation.ui.fragment

import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.utils.LeiaBoxUtils

/**
 * Returns the USB-camera setting stored in SettingShared, read with the LeiaBoxUtils context.
 */
internal suspend fun CallingVideoFragment.checkUsbDevice(): Boolean = SettingShared.isEnableUSBCamera(LeiaBoxUtils.getContext())
