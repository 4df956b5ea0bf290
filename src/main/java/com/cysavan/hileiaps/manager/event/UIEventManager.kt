/*
 * Logs each UI button event or activity lifecycle name, then posts it on the CysavanEvent bus
 * wrapped in a UIMessageEntity.
 */
package com.cysavan.hileiaps.manager.event

import com.cysavan.hileiaps.manager.data.UIMessageEntity
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.publiclib.event.CysavanEvent

/**
 * event管理分发中心
 */
object UIEventManager {

    fun callUIEvent(buttonEvent: String = "") {
        //todo 增加一层接口

        DebugUtils.logI("UIEventManager.callUIEvent:${buttonEvent}")
        CysavanEvent.get().post(
            UIMessageEntity(
                buttonEvent
            )
        )
    }

    /**
     * Removes every "activity" occurrence, ignoring case, before logging and posting; for example
     * "ActivityOnResume" becomes "OnResume", and the empty default still posts an empty entity.
     */
    fun callActivityLifecycle(activityLifecycle: String = "") {
        //todo 增加一层接口
        val activityLifecycleReplace = activityLifecycle.replace("activity", "", true)

        DebugUtils.logI("UIEventManager.callActivityLifecycle:${activityLifecycleReplace}")
        CysavanEvent.get().post(
            UIMessageEntity(
                activityLifecycleReplace
            )
        )
    }
}
