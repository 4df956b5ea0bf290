/*
 * Plays the shutter sound for entering freeze mode, off the main thread.
 */
package com.cysavan.presentation.ui.fragment

import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.SoundPlayUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun responseEnterFreezeMode() {
    // Suspends the caller until the sound call returns on the IO dispatcher.
    withContext(Dispatchers.IO) {
        //定格的时候播放拍照声音
        SoundPlayUtil.getInstance(LeiaBoxUtils.getContext()).playShootSound()
    }
}
