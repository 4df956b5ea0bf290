/*
 * Waits a random 3 to 8 seconds, then posts a test entity on the CysavanEvent bus.
 */
package com.cysavan.presentation.ui.activity

import com.miriren.common.utils.XLog
import com.cysavan.hileiaps.manager.data.TestEntity
import com.cysavan.publiclib.event.CysavanEvent
import kotlinx.coroutines.delay

/**
 * 模拟自动测试，延迟 3 到 8 秒后发送测试事件
 */
internal suspend fun BaseCallingActivity.autoTestAfterJoin() {
    // Both ends of the range are inclusive, so a pick of 5 gives 5000 ms.
    val time = (3..8).random() * 1000L
    XLog.i(TAG, "autoTest:$time")
    delay(time)
    CysavanEvent.get().post(TestEntity("test"))
}
