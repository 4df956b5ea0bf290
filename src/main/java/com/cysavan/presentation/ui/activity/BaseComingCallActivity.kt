/*
 * Base screen for an incoming call. It sets up a full-screen window that keeps the screen on and,
 * outside Vivo ROMs, shows over the lock screen. It finds the caller's name among the current
 * conference members and hands it to subclasses through refreshComingView, with or without an
 * avatar. Both the avatar result from ComingCallViewModel and each "callee_list_update" bus event
 * lead back into that refresh. Subclasses call hungUpComingCall or answerComingCall to report the
 * user's choice. The isNeedClose flag makes sure the ringing stop and the bus observer removal run
 * once, whether onDestroy or finishCallActivity comes first.
 */
package com.cysavan.presentation.ui.activity

import android.Manifest
import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.annotation.CallSuper
import androidx.lifecycle.Observer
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
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.hileiaps.utils.RomUtils
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ComingCallViewModel
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.bgstart.impl.BgStart
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseComingCallActivity : BaseActivity() {
    override var TAG: String = "ComingCallActivity"

    override fun isComingCallActivity() = true

    protected val mViewModel: ComingCallViewModel by viewModels()

    //呼出列表有变化，可能被取消等
    private val mUpdateStatusObserver: UpdateStatusObserver by lazy(LazyThreadSafetyMode.NONE) {
        UpdateStatusObserver()
    }

    /**
     * Set by whichever of onDestroy or finishCallActivity runs first, so the other skips stopping
     * the ring and removing the bus observer.
     */
    private var isNeedClose: Boolean = false

    /**
     * Stays empty until refreshAvatarView finds the caller; the avatar observer uses an empty name
     * to skip refreshing.
     */
    var memberName: String = ""

    /**
     * Hook for subclasses to draw the caller; contact is null when avatars are turned off or the
     * avatar request gave no data.
     */
    open fun refreshComingView(name: String, contact: ContactResponse? = null) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so these calls stay ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initWindowAttributes()
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        BgStart.getInstance().cancelNotification()
        // finish() only schedules closing, so the rest of this onCreate and later lifecycle
        // callbacks can still run.
        if (MiriRenPS.conferenceId == -1) {//来电没拿到ID，直接退出
            finish()
        }
    }

    private fun initWindowAttributes() {
        // Flags are ORed into the existing ones, so FULLSCREEN and KEEP_SCREEN_ON set in onCreate
        // are kept.
        if (RomUtils.isVivo()) {
            val attrs = window.attributes
            attrs.flags = attrs.flags or (WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            window.attributes = attrs

        } else {
            val attrs = window.attributes
            attrs.flags = attrs.flags or (
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            window.attributes = attrs
        }
    }

    @CallSuper
    override fun initView() {
        DebugUtils.logI("initView:${MiriRenPS.state}", logLevel = 1)
        // observeForever is not bound to the lifecycle, so the observer has to be removed by hand
        // in onDestroy or finishCallActivity.
        mUpdateStatusObserver.let { LiveDataBus.get("callee_list_update").observeForever(it) }
    }

    @CallSuper
    override fun initData() {
    }

    @CallSuper
    override fun initListener() {
        // Registers the avatar observer before any click handlers a subclass adds.
        registerLifeCycleObserver()
        registerOnClickListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        XLog.i(TAG, "onDestroy: $isNeedClose")
        // If finishCallActivity already ran, ringing and the observer were already handled there.
        if (!isNeedClose) {
            isNeedClose = true
            stopRingAndVibrate(true)
            mUpdateStatusObserver.let { LiveDataBus.get("callee_list_update").removeObserver(it) }
        }
    }

    override fun requestPermissionList() {
        requestList.add(Manifest.permission.CAMERA)
        requestList.add(Manifest.permission.RECORD_AUDIO)
        // From API 33 the three media-read permissions replace the storage one, and the
        // notification permission exists only from that level.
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

    open fun registerOnClickListener() {

    }

    private fun registerLifeCycleObserver() {
        mViewModel.getAvatar().observe(this, Observer {
            // A successful result with data draws name and contact. Otherwise the name alone is
            // drawn if known. With no data and an empty name, nothing is drawn.
            when {
                it.isSuccess && it.data != null -> {
                    refreshComingView(memberName, it.data)
                }
                !ExtUtils.isNullString(memberName) -> {
                    refreshComingView(memberName, null)
                }
            }
        })
    }

    @CallSuper
    override fun requestData() {
        refreshAvatarView()
    }

    /**
     * Two passes over the members: find the callee (memberID equals currentNo) and take its
     * callerID, then find the member with that memberID. Example: A(memberID "100", callerID
     * "200") and B(memberID "200") with currentNo "100" give callerID "200", so memberName comes
     * from B. With no callee match, callerID stays "" and nothing is refreshed unless a member has
     * an empty memberID.
     */
    private fun refreshAvatarView() {
        val data = MiriRenPS.conferenceConfig.currentConference
        var callerID: String = ""
        for (member in data.members) {
            if (MiriRenPS.currentNo == member.memberID) {//被叫
                callerID = member.callerID
                break
            }
        }
        for (member in data.members) {
            if (callerID == member.memberID) {//主叫
                memberName = member.memberName
                // In the avatar case, drawing waits for the ViewModel result handled in
                // registerLifeCycleObserver.
                if (MiriRenPS.externalConfig.showAvatarAndInvitation) {
                    mViewModel.getAvatar(member.memberID)
                } else {
                    refreshComingView(memberName, null)
                }
                break
            }
        }
    }

    @CallSuper
    override fun finishCallActivity(endCall: Boolean) {
        DebugUtils.logI("finishComingCall", logLevel = 2)
        // 确保只执行一次
        if (!isNeedClose) {
            isNeedClose = true
            // Ringing is stopped on the IO dispatcher; the stack lookup and finishing then run on
            // Main.
            launch {
                withContext(Dispatchers.IO) {
                    this@BaseComingCallActivity.stopRingAndVibrateOnFinish()
                }
                mUpdateStatusObserver.let { LiveDataBus.get("callee_list_update").removeObserver(it) }
                withContext(Dispatchers.Main) {
                    // The activity found through AppManager is the stacked one assignable to this
                    // class, which need not be this instance.
                    val activity = AppManager.getAppManager()
                        .isAssignableFromActivityExistsInStack(BaseComingCallActivity::class.java)
                    if (activity != null) {
                        DebugUtils.logI("finishCallActivity ${activity.javaClass.name}", logLevel = 1)
                        if (AppManager.getAppManager().isActivityAlive(activity) && activity is BaseActivity && activity.isComingCallActivity()) {
                            // Only a resumed activity goes through exitAnimation, where a subclass
                            // can animate; a paused one is finished at once.
                            if (activity.isResume) {
                                runOnUiThread {
                                    exitAnimation(activity)
                                }
                            } else {
                                activity.finish()
                            }
                        }
                    } else {
                        XLog.e(TAG, "ComingCallActivity is not exist")
                    }
                }
            }
        }
    }

    /**
     * Default just finishes; subclasses may add an exit transition before finishing.
     */
    open fun exitAnimation(activity: Activity) {
        activity.finish()
    }

    @CallSuper
    override fun onBackPressed() {
    }

    override fun showDeniedForPermission() {
        // Refusing a permission counts as hanging up, with the permission reason.
        hungUpComingCall(true)
    }

    /***************************** 功能类方法 *****************************/
    /**
     * 拒接来电
     */
    protected fun hungUpComingCall(permissions: Boolean = false) {
        // Both branches send error 11013 and a fail message. The permission case reports the call
        // as cancelled, and a user hang-up reports it as declined for currentNo.
        DebugUtils.logI("$TAG hungUpComingCall reasonFromPermission:$permissions")
        stopRingAndVibrate(true)
        if (permissions) {
            val message =
                LeiaBoxUtils.getContext().getString(R.string.exception_message_callee__permission_hangup)
            ErrorEventManager.sendErrorMessage(11013, message)
            EventManager.callStateCancelled(MiriRenPS.conferenceId, 7)
            CallEventCore.sendFailMessage(message)
        } else {
            val message =
                LeiaBoxUtils.getContext().getString(R.string.exception_message_callee_hangup)
            ErrorEventManager.sendErrorMessage(11013, message)
            EventManager.callStateDeclined(
                MiriRenPS.conferenceId,
                MiriRenPS.currentNo,
                1
            )
            CallEventCore.sendFailMessage(message)
        }

        if (MiriRenPS.state == PSState.CalleeLeiaAccountApply || MiriRenPS.state == PSState.CalleeLeiaAccountLogin
            || MiriRenPS.state == PSState.CalleeConferenceEnter
        ) {//已经进入会议且未取消或者进入登录授权流程，只赋值挂断标识
            MiriRenPS.conferenceConfig.isHangup = true
        } else {//拒绝
            MiriRenPS.instance.setCalleeCancelState(ConferenceUserState.ConferenceUserStateRefused)
        }
    }

    /**
     * 接听来电
     */
    protected fun answerComingCall() {
        stopRingAndVibrate(true)
        // Acts only in the ringing state. The state moves to CalleeConferenceComing before the
        // accept event, so a repeated tap does nothing. If no member matches currentNo, the state
        // still changes but no accept event is sent.
        if (MiriRenPS.state == PSState.CalleeConferenceComingCall) {
            DebugUtils.logI("接听了来电", logLevel = 1)
            MiriRenPS.instance.setState(PSState.CalleeConferenceComing)
            val data = MiriRenPS.conferenceConfig.currentConference
            if (data.id != -1 && data.members.isNotEmpty()) {
                data.members.forEach {
                    if (MiriRenPS.currentNo == it.memberID) {
                        EventManager.callStateAccept(data.id, it.callerID)
                        // Returns from answerComingCall at the first match, so accept is sent at
                        // most once.
                        return
                    }
                }
            }
        }
    }


    /*********************************** 监听 ***********************************/
    //监听列表变化回调
    private inner class UpdateStatusObserver : Observer<Boolean> {
        override fun onChanged(notify: Boolean) {
            // The Boolean value is ignored; any update makes the caller be looked up again from
            // the current members.
            runOnUiThread {
                refreshAvatarView()
            }
        }
    }

}
