/*
 * Base screen for joining a meeting as the callee. Before the window is built it goes full screen,
 * wakes and unlocks the display, cancels any BgStart notification, and then locks the screen to
 * portrait. initListener passes the current contact from the SDK config to refreshWaitingView,
 * which subclasses render. startJoinCall and a permission refusal both change the shared MiriRenPS
 * state. Closing goes through finishCallActivity, which runs exitAnimation only once, on the main
 * thread.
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
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.core.ErrorEventManager
import com.cysavan.hileiaps.manager.core.EventManager
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.publiclib.bgstart.impl.BgStart
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 加入会议基础页面
 */
abstract class BaseJoinMeetingActivity : BaseActivity() {

    override val isJoinMeetingActivity: Boolean
        get() = true

    override var TAG: String = "JoinMeetingActivity"
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before super.onCreate, because requestWindowFeature throws once content has
        // been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE) // 去掉标题栏
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        initWindowAttributes()
        BgStart.getInstance().cancelNotification()
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT // 限定被叫页面始终为竖屏模式
    }

    private fun initWindowAttributes() {
        window.attributes.apply {
            // ORs the flags into the existing ones, so flags that are already set are kept.
            // Assigning the copy back to window.attributes is what applies the change.
            flags = flags or (WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON // 点亮屏幕
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON // 保持屏幕亮
                    or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN // 布局占满屏幕
                    or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS // 布局不受屏幕边界限制
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD // 突破密码
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) // 在锁屏前显示
        }.also { window.attributes = it }
    }

    @CallSuper
    override fun initView() {
    }

    @CallSuper
    override fun initData() {
    }

    /**
     * 页面刷新
     * */
    open fun refreshWaitingView(name: String, contact: ContactResponse) {}

    @CallSuper
    override fun initListener() {
        MiriRenPS.sdkConfig.apply {
            // Both arguments come from sdkConfig.currentInfo, so the name passed is always that
            // same contact's name.
            refreshWaitingView(this.currentInfo.name, this.currentInfo)
        }
    }


    /**
     * Only CalleeConferenceComingCall moves on to CalleeConferenceComing. In any other state
     * nothing changes, so a repeated call does nothing.
     */
    protected fun startJoinCall() {
        // 开始加入
        if (MiriRenPS.state == PSState.CalleeConferenceComingCall) {
            MiriRenPS.instance.state = PSState.CalleeConferenceComing
        }
    }



    /**
     * endCall is ignored. The isNeedClose check makes exitAnimation run at most once, however
     * often this is called.
     */
    override fun finishCallActivity(endCall: Boolean) {
        if (!isNeedClose) {
            isNeedClose = true
            launch {
                // Switches to Main explicitly, so finish runs on the UI thread whatever dispatcher
                // the launch scope uses.
                withContext(Dispatchers.Main) {
                    exitAnimation(this@BaseJoinMeetingActivity)
                }
            }
        }
    }



    override fun onDestroy() {
        super.onDestroy()
        XLog.i(TAG, "onDestroy: ")
    }

    override fun requestPermissionList() {
        requestList.add(Manifest.permission.CAMERA)
        requestList.add(Manifest.permission.RECORD_AUDIO)
        // From API 33 the three media-read permissions replace WRITE_EXTERNAL_STORAGE. The two
        // version blocks add to the same list, so on 33 and above five entries are added, and on
        // older versions three.
        if (Build.VERSION.SDK_INT >= 33) {
            requestList.add(Manifest.permission.READ_MEDIA_IMAGES)
            requestList.add(Manifest.permission.READ_MEDIA_AUDIO)
            requestList.add(Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            requestList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        // 被叫推送
        if (Build.VERSION.SDK_INT >= 33) {
            requestList.add(Manifest.permission.POST_NOTIFICATIONS)
        }
    }


    /**
     * A denied permission is treated as a hang-up with permissions set to true.
     */
    override fun showDeniedForPermission() {
        // 没获取到权限，通知挂断，退出页面
        hungUpJoinCall(true)
    }

    private fun hungUpJoinCall(permissions: Boolean = false) {
        DebugUtils.logI("加入会议时: hungUpJoinCall:${permissions}")
        // Both branches send error 11013 and a fail message. The permission case reports the call
        // as cancelled, while the other case reports a decline that carries currentNo.
        if (permissions) {
            // 没有权限
            val msg = LeiaBoxUtils.getContext()
                .getString(
                    R.string.exception_message_callee__permission_hangup
                )
            ErrorEventManager.sendErrorMessage(11013, msg)
            EventManager.callStateCancelled(MiriRenPS.conferenceId, 7)
            CallEventCore.sendFailMessage(msg)

        } else {
            val msg = LeiaBoxUtils.getContext().getString(R.string.exception_message_join_hangup)
            ErrorEventManager.sendErrorMessage(11013, msg)
            EventManager.callStateDeclined(MiriRenPS.conferenceId,MiriRenPS.currentNo, 1);
            CallEventCore.sendFailMessage(msg)
        }
        // 关闭页面
        if (MiriRenPS.state == PSState.CalleeConferenceComingCall || MiriRenPS.state == PSState.CalleeConferenceComing || MiriRenPS.state == PSState.CalleeConferenceWaitingUserChoose) {
            MiriRenPS.instance.state = PSState.CalleeConferenceEnd
        } else if (MiriRenPS.state == PSState.CalleeLeiaAccountApply || MiriRenPS.state == PSState.CalleeLeiaAccountLogin || MiriRenPS.state == PSState.CalleeConferenceEnter) {
            MiriRenPS.conferenceConfig.hangup = true // 置挂断状态为true
        } else {
            MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused) // 拒绝，退出页面
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Returning true swallows the back key, so the screen can only close through the finish
        // paths. Other keys pass through to the default handling.
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    /**
     * Never reset, so once closing has started every later finishCallActivity call is ignored.
     */
    private var isNeedClose = false
    /**
     * The default only finishes the activity. An override that leaves out finish will keep the
     * screen open.
     */
    open fun exitAnimation(activity: Activity){
        activity.finish()
    }
}
