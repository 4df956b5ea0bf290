/*
 * Base for the full-screen, portrait screens a callee sees while joining a meeting. onCreate sets
 * window flags before super.onCreate so the screen can wake and show over the lock screen. If the
 * user denies the listed permissions, the call is hung up: error and call events are sent and the
 * MiriRenPS state moves on. finishCallActivity closes the join screen found in the stack only once
 * per instance. The back key is blocked so the user cannot leave mid-join.
 */
package com.cysavan.presentation.ui.activity

import android.Manifest
import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import androidx.annotation.CallSuper
import com.miriren.common.utils.XLog
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.core.ErrorEventManager
import com.cysavan.hileiaps.manager.core.EventManager
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.bgstart.impl.BgStart
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseJoinMeetingActivity : BaseActivity() {

    override fun isJoinMeetingActivity(): Boolean = true
    override var TAG = "JoinMeetingActivity"
    /**
     * Set on the first finishCallActivity call, so later calls on this instance do nothing.
     */
    private var isNeedClose = false

    override fun onCreate(savedInstanceState: Bundle?) {

        // These window calls run before super.onCreate because requestWindowFeature only works if
        // called before any content view is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        initWindowAttributes()

        // Clears the pending background-start notification, since this screen is now being shown
        // in its place.
        BgStart.getInstance().cancelNotification()
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }


    private fun initWindowAttributes() {
        val window = window
        var params = window.attributes
        // These flags together wake the screen, show the window over the keyguard, let it draw
        // edge to edge and keep the display on for the whole join.
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        window.attributes = params
    }


    @CallSuper
    override fun initView() {
    }

    @CallSuper
    override fun initData() {

    }

    @CallSuper
    override fun initListener() {
        // Reads the current contact and passes its name separately; the base refreshWaitingView
        // does nothing, so only subclasses that override it draw anything.
        val contact = MiriRenPS.sdkConfig.currentInfo
        refreshWaitingView(contact.name, contact)

    }


    override fun onDestroy() {
        super.onDestroy()
        XLog.i(TAG, "onDestroy: ")
    }

    open fun refreshWaitingView(name: String, contact: ContactResponse) {

    }

    override fun requestPermissionList() {
        requestList.add(Manifest.permission.CAMERA)
        requestList.add(Manifest.permission.RECORD_AUDIO)

        // On API 33 and above the three media-read permissions take the place of
        // WRITE_EXTERNAL_STORAGE. POST_NOTIFICATIONS only exists from API 33.
        if (Build.VERSION.SDK_INT >= 33) {
            requestList.add(Manifest.permission.READ_MEDIA_IMAGES)
            requestList.add(Manifest.permission.READ_MEDIA_AUDIO)
            requestList.add(Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            requestList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (Build.VERSION.SDK_INT >= 33) {
            requestList.add(Manifest.permission.POST_NOTIFICATIONS)
        }

    }

    /**
     * Denial hangs up with permissions = true, so it takes the cancelled branch of hungUpJoinCall.
     */
    override fun showDeniedForPermission() {
        hungUpJoinCall(true)
    }


    //挂断加入通话
    private fun hungUpJoinCall(permissions: Boolean = false) {
        DebugUtils.logI("加入会议时: hungUpJoinCall:$permissions")

        // Both branches send error 11013 and a fail message. The permission branch reports the
        // call as cancelled; any other hang-up reports it as declined for currentNo.
        if (permissions) {
            val errorMessage = LeiaBoxUtils.getContext().getString(
                com.cysavan.miriren.R.string.exception_message_callee__permission_hangup
            )

            ErrorEventManager.sendErrorMessage(11013, errorMessage)
            EventManager.callStateCancelled(MiriRenPS.conferenceId, 7)
            CallEventCore.sendFailMessage(errorMessage)
        } else {

            val errorMessage = LeiaBoxUtils.getContext()
                .getString(com.cysavan.miriren.R.string.exception_message_join_hangup)

            ErrorEventManager.sendErrorMessage(11013, errorMessage)
            EventManager.callStateDeclined(
                MiriRenPS.conferenceId, MiriRenPS.currentNo,
                1
            )
            CallEventCore.sendFailMessage(errorMessage)
        }
        // In the three incoming or waiting states the conference is ended. In states other than
        // account apply, account login or conference enter, the callee is marked refused. In those
        // three states only isHangup is set.
        if (MiriRenPS.state == PSState.CalleeConferenceComingCall
            || MiriRenPS.state == PSState.CalleeConferenceComing
            || MiriRenPS.state === PSState.CalleeConferenceWaitingUserChoose
        ) {
            MiriRenPS.instance.setState(PSState.CalleeConferenceEnd)
        } else if (!(MiriRenPS.state == PSState.CalleeLeiaAccountApply || MiriRenPS.state == PSState.CalleeLeiaAccountLogin || MiriRenPS.state == PSState.CalleeConferenceEnter)) {
            MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
        } else {
            MiriRenPS.conferenceConfig.isHangup = true
        }
    }

    /**
     * Every back key event, both down and up, is consumed here and never reaches the activity.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            //屏蔽返回
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    protected fun startJoinCall() {
        // Only CalleeConferenceComingCall moves to CalleeConferenceComing; in any other state this
        // call does nothing.
        if (MiriRenPS.state == PSState.CalleeConferenceComingCall) {
            MiriRenPS.instance.setState(PSState.CalleeConferenceComing)
        }
    }

    override fun finishCallActivity(endCall: Boolean) {
        if (!isNeedClose) {
            isNeedClose = true

            launch {
                withContext(Dispatchers.Main) {
                    // The activity found here is any stacked activity assignable to this class, so
                    // it may be a different instance than this one.
                    val activity = AppManager.getAppManager()
                        .isAssignableFromActivityExistsInStack(BaseJoinMeetingActivity::class.java)
                    if (activity != null) {
                        DebugUtils.logI("finishCallActivity " + activity.javaClass.name, 1)
                        if (AppManager.getAppManager().isActivityAlive(activity)) {
                            if (activity is BaseActivity && activity.isJoinMeetingActivity()) {
                                // A resumed activity gets exitAnimation on the UI thread. One that
                                // is not resumed is finished at once, with no animation.
                                if (activity.isResume) {
                                    runOnUiThread { exitAnimation(activity) }
                                } else {
                                    activity.finish()
                                }
                            }
                        }
                    } else {
                        XLog.e(TAG, "JoinMeetingActivity is not exist")
                    }
                }
            }
        }
    }

    /**
     * By default this only finishes the activity; subclasses may override it to animate the exit.
     */
    open fun exitAnimation(activity: Activity) {
        activity.finish()
    }


}
