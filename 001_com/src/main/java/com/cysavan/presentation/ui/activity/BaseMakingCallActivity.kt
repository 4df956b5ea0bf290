/*
 * Base screen for placing an outgoing call: it shows a fullscreen, portrait, screen-on window and
 * builds memberList from the "be_caller" extras. When the external config allows it, that list is
 * later replaced by avatar data from ComingCallViewModel. The ring keeps playing until the call
 * ends. startMakingCall and endMakingCall move the call forward or tear it down through MiriRenPS
 * state. The isNeedClose flag is shared by finishCallActivity and onDestroy, so the ring is
 * stopped and the screen finished only once.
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
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.core.ErrorEventManager
import com.cysavan.hileiaps.manager.core.EventManager
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ComingCallViewModel
import com.cysavan.publiclib.bgstart.impl.BgStart
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseMakingCallActivity : BaseActivity() {
    override var TAG: String = "MakingCallActivity"
    private val mViewModel by viewModels<ComingCallViewModel>()
    override fun isMakingCallActivity(): Boolean {
        return true
    }

    /**
     * Becomes true at the first of finishCallActivity or onDestroy. After that, finishCallActivity
     * returns early and onDestroy skips stopping the ring again.
     */
    private var isNeedClose = false
    private var beCallerList: ArrayList<Caller> = arrayListOf()
    protected var memberList: ArrayList<ContactResponse> = arrayListOf()

    /**
     * Android rejects requestWindowFeature once content has been added, so these window calls come
     * before super.onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //无标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        //全屏
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // 保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        isNeedClose = false
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        BgStart.getInstance().cancelNotification()
    }

    override fun requestPermissionList() {
        requestList.run {
            add(Manifest.permission.CAMERA)
            add(Manifest.permission.RECORD_AUDIO)
            // On API 33 and above, the granular media permissions and POST_NOTIFICATIONS are
            // requested instead of WRITE_EXTERNAL_STORAGE. For example, on API 30 the list is
            // camera, record audio and write storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                add(Manifest.permission.READ_MEDIA_IMAGES)
                add(Manifest.permission.READ_MEDIA_AUDIO)
                add(Manifest.permission.READ_MEDIA_VIDEO)
            } else {
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    override fun showDeniedForPermission() {
        // Passing true makes endMakingCall report the permission hangup message and cancel code
        // 11.
        endMakingCall(true)
    }

    @CallSuper
    override fun initData() {
        DebugUtils.logI("refreshView  initData", 2)
        // When extras exist but have no "be_caller" entry, the !! throws. When there are no extras
        // at all, the list stays empty.
        intent.extras?.let { it ->
            beCallerList = it.getParcelableArrayList<Caller>("be_caller")!!
        }
        DebugUtils.logI(
            "refreshView22 :${beCallerList.size}",
            2
        )
        if (beCallerList.isNotEmpty()) {
            //为了处理只传一个字段的场景
            DebugUtils.logI("refreshView11 :${beCallerList.size}", 2)
            // Each caller becomes a contact holding only its name, so the view has something to
            // show before any avatars arrive.
            beCallerList.forEach {
                memberList.add(ContactResponse(name = it.name))
            }
            refreshView()

            if (MiriRenPS.getExternalConfig().showAvatarAndInvitation)
                mViewModel.getAvatarList(beCallerList)
        }
        // The ring starts even when no callers were passed.
        playRingAndVibrate()
    }

    @CallSuper
    override fun initListener() {
        // Name-only entries are replaced only by a successful, non-empty avatar result. A failed
        // or empty result keeps the names.
        mViewModel.avatarList.observe(this) { state ->
            if (state.isSuccess && state.data != null) {
                if (state.data!!.items.isNotEmpty()) {
                    memberList.clear()
                    memberList.addAll(state.data!!.items)
                    refreshView()
                }
            }
        }
        registerOnClickListener()
    }

    /**
     * 设置点击监听
     */
    open fun registerOnClickListener(){

    }

    protected fun startMakingCall() {
        // The state changes only from CallerConferenceStart; from any other state this call does
        // nothing.
        if (MiriRenPS.getState() == PSState.CallerConferenceStart) {
            MiriRenPS.getInstance().setState(
                PSState.CallerLeiaAccountApply
            )
        }
    }

    /**
     * The empty body swallows the back press on this screen.
     */
    override fun onBackPressed() {

    }

    protected fun endMakingCall(permissions: Boolean = false) {
        DebugUtils.logI("endMakingCall,denied:$permissions")
        val context = LeiaBoxUtils.context
        // With permissions true, the error 12010 carries the permission hangup text and the cancel
        // code is 11. With false, it carries the caller hangup text and code 1.
        val errorMsg = if (permissions) {
            context.getString(R.string.exception_message_callee__permission_hangup)
        } else
            context.getString(R.string.exception_message_caller_hangup)
        ErrorEventManager.sendErrorMessage(
            12010,
            errorMsg
        )

        if (permissions) {
            EventManager.callStateCancelled(MiriRenPS.getConferenceId(), 11)
        } else {
            EventManager.callStateCancelled(MiriRenPS.getConferenceId(), 1)
        }
        CallEventCore.sendFailMessage(errorMsg)
        stopRingAndVibrate()
        // During login, apply or add-member states, only the conference hangup flag is set. Any
        // later state records a terminate cancel code and moves to CallerConferenceCancel.
        if (MiriRenPS.getState() == PSState.CallerLeiaAccountLogin
            || MiriRenPS.getState() == PSState.CallerLeiaAccountApply
            || MiriRenPS.getState() == PSState.CallerConferenceApply
            || MiriRenPS.getState() == PSState.CallerConferenceAddMember
        ) {
            MiriRenPS.getConferenceConfig().setHangup(true)
        } else {
            MiriRenPS.cancelCode = ConferenceUserState.ConferenceUserStateTerminate
            MiriRenPS.getInstance().setState(
                PSState.CallerConferenceCancel
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ring only when finishCallActivity has not already done so.
        if (!isNeedClose) {
            isNeedClose = true
            stopRingAndVibrate()
        }
    }

    override fun finishCallActivity(endCall: Boolean) {
        if (isNeedClose) {
            return
        }
        isNeedClose = true
        // The ring is stopped on the IO dispatcher, then finishCallActivityMain runs on Main.
        launch {
            withContext(Dispatchers.IO) {
                stopRingAndVibrate()
            }
            withContext(Dispatchers.Main) {
                finishCallActivityMain(this@BaseMakingCallActivity)
            }
        }
    }

    /**
     * 退出动画
     */
    open fun exitAnimation(activity: Activity) {
        // By default this only finishes the activity; overrides can add an exit animation.
        activity.finish()
    }
}
