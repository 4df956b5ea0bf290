package com.cysavan.presentation.ui.fragment

import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.utils.LeiaBoxUtils

/**
 * Suspends, so it can only be called from a coroutine.
 */
private suspend fun isSmartDeviceEnabled(): Boolean =
    SettingShared.isEnableSmartDevice(LeiaBoxUtils.getContext())
