/*
 * Registers one set of activity lifecycle callbacks for the process. Each transition is reported
 * to UIEventManager, and AppManager's activity list is kept in step. When an activity starts, it
 * is held weakly as the top activity, and each window in FloatingWindowManager.windowMap is shown
 * or hidden by its ShowPattern and filter set. When an activity stops, windows tied to a finishing
 * activity are dismissed, and in the background windows are shown or hidden by pattern. When an
 * activity resumes, a one-shot FloatWindowBean request is posted if both config flags allow it.
 */
package com.cysavan.hileiaps.floatview.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import com.cysavan.hileiaps.floatview.core.FloatingWindowManager
import com.cysavan.hileiaps.floatview.enums.ShowPattern
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.MiriRenPSManager
import com.cysavan.hileiaps.manager.data.FloatWindowBean
import com.cysavan.hileiaps.manager.event.UIEventManager
import com.cysavan.hileiaps.ui.base.BasePSActivity
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.process.AppLifecycleState
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.event.CysavanEvent
import java.lang.ref.WeakReference

object LifecycleUtils {

    /**
     * Returns null once the started activity has been collected, because only a WeakReference is
     * kept.
     */
    val topActivity: Activity? get()  = mTopActivity?.get()

    private var mTopActivity: WeakReference<Activity>? = null

    private var hasInit = false

    @JvmStatic
    fun setLifecycleCallbacks(application: Application) {
        // Later calls return here, which stops the callbacks from being registered twice and every
        // event from being handled twice.
        if (hasInit) {
            return
        }
        hasInit = true
        Log.i("LifecycleUtils", "setLifecycleCallbacks")
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                UIEventManager.callActivityLifecycle(activity.javaClass.simpleName + "_onCreated")
                AppManager.getAppManager().addActivity(activity)
                MediaEngineHolder.getInstance().setRenderViewSize()
            }

            override fun onActivityStarted(activity: Activity) {
                UIEventManager.callActivityLifecycle(activity.javaClass.simpleName + "_onStarted")
                // The top activity is tracked, and windows are updated, only while
                // MiriRenPS.hasFlag(2) is true.
                if (needFloatWindow()) {
                    mTopActivity?.clear()
                    mTopActivity = WeakReference(activity)
                    checkShow(activity)
                }
            }

            override fun onActivityResumed(activity: Activity) {
                UIEventManager.callActivityLifecycle(activity.javaClass.simpleName + "_onResumed")

                if (!MiriRenPSManager.WIDGET_CONFIG.showFloat) return
                if (!MiriRenPSManager.CONFERENCE_CONFIG.needShowFloat) return

                //会控 通话中页面 避免重复显示悬浮窗
                val currentActivity = AppManager.getAppManager().currentActivity()
                if (currentActivity is BasePSActivity
                        && currentActivity.isCallingActivity()
                ) return

                DebugUtils.logI("FloatVideoWindowService post", 1)


                CysavanEvent.get().post(FloatWindowBean(true))

                // Clearing the flag makes the post one-shot: later resumes return at the check
                // above until needShowFloat is set to true again.
                MiriRenPSManager.CONFERENCE_CONFIG.needShowFloat = false
            }

            override fun onActivityPaused(activity: Activity) {
                UIEventManager.callActivityLifecycle(activity.javaClass.simpleName + "_onPaused")
            }

            override fun onActivityStopped(activity: Activity) {
                UIEventManager.callActivityLifecycle(activity.javaClass.simpleName + "_onStopped")

                if (needFloatWindow()) {
                    checkHide(activity)
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {
                UIEventManager.callActivityLifecycle(activity.javaClass.simpleName + "_onDestroyed")
                AppManager.getAppManager().removeActivity(activity)
            }
        })
    }

    private fun needFloatWindow() : Boolean {
        return MiriRenPS.instance.hasFlag(2)
    }

    private fun checkShow(activity: Activity) {
        FloatingWindowManager.windowMap.forEach { (tag, manager) ->
            val config = manager.config
            // Windows with the CURRENT_ACTIVITY pattern are skipped. BACKGROUND windows are hidden
            // when any activity starts. Other windows are shown only if needShow is set and this
            // activity is not filtered.
            if (ShowPattern.CURRENT_ACTIVITY != config.showPattern) {
                if (ShowPattern.BACKGROUND == config.showPattern) {
                    setVisible(false, tag)
                } else if (config.needShow) {
                    // For example, if filterSet holds this activity's class name, isVisible is
                    // false and the window is hidden.
                    val isVisible = !(config.filterSet.contains(activity.componentName.className))
                    setVisible(isVisible, tag)
                }
            }
        }
    }

    private fun checkHide(activity: Activity) {
        // A stop while the app stays in the foreground, for an activity that is not finishing,
        // changes nothing.
        if (activity.isFinishing || !isForeground()) {
            FloatingWindowManager.windowMap.forEach { (tag, manager) ->
                if (activity.isFinishing) {
                    manager.params.token?.let {
                        val decorViewToken: IBinder? = activity.window?.decorView?.windowToken
                        // A window whose token equals this finishing activity's window token is
                        // dismissed together with the activity. If the activity has no window,
                        // decorViewToken is null and never matches the token.
                        if (it == decorViewToken) {
                            FloatingWindowManager.dismiss(tag, true)
                        }
                    }
                }
                val config = manager.config
                // In the background, FOREGROUND windows are hidden and the other windows show only
                // if needShow is set. This runs for finishing activities too, but only when
                // isBackground is true.
                if (isBackground() && ShowPattern.CURRENT_ACTIVITY != manager.config.showPattern) {
                    setVisible(
                        ShowPattern.FOREGROUND != config.showPattern && config.needShow,
                        tag
                    )
                }
            }
        }
    }

    fun isBackground(): Boolean {
        return AppLifecycleState.getInstance().isInBackground
    }

    fun isForeground(): Boolean {
        return !AppLifecycleState.getInstance().isInBackground
    }

    private fun setVisible(isShow: Boolean = isForeground(), tag: String) =
        FloatingWindowManager.visible(isShow, tag)
}
