/*
 * Base screen for an outgoing call: it sets up a fullscreen, portrait, screen-on window, reads the
 * callees from the launching intent, shows them by name and, when the external config allows,
 * replaces them with member data loaded through ComingCallViewModel. Subclasses draw the screen in
 * refreshView and add click handling in registerOnClickListener. They call startMakingCall to
 * advance the MiriRenPS state, and endMakingCall when the user hangs up or permissions are denied.
 * Closing goes through finishCallActivity, which shares the isNeedClose flag with onDestroy so
 * that whichever runs first sets it and the other skips its work.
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
import com.miriren.common.utils.XLog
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
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.bgstart.impl.BgStart
import com.cysavan.publiclib.utils.LeiaBoxUtils
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseMakingCallActivity : BaseActivity() {
    override var TAG = "MakingCallActivity"
    /**
     * Set by finishCallActivity or onDestroy, whichever runs first; once true, later calls of
     * either do nothing.
     */
    private var isNeedClose = false
    /**
     * Callees passed under the "be_caller" extra; stays empty when the intent has no extras.
     */
    private var beCallerList = ArrayList<Caller>()
    private val mViewModel by viewModels<ComingCallViewModel>()
    /**
     * Rows the subclass shows: first name-only entries built from beCallerList, later replaced by
     * loaded items.
     */
    protected var memberList = ArrayList<ContactResponse>()

    override fun isMakingCallActivity(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature only takes effect before content is added, so the window setup is
        // placed ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        isNeedClose = false
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        BgStart.getInstance().cancelNotification()
    }

    /**
     * On API 33 and above the three media read permissions and POST_NOTIFICATIONS replace
     * WRITE_EXTERNAL_STORAGE, so API 34 adds six entries and API 30 adds three.
     */
    override fun requestPermissionList() {
        requestList.add(Manifest.permission.CAMERA)
        requestList.add(Manifest.permission.RECORD_AUDIO)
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
     * A denial hangs up through the permission branch of endMakingCall.
     */
    override fun showDeniedForPermission() {
        endMakingCall(true)
    }

    @CallSuper
    override fun initData() {
        DebugUtils.logI("refreshView  initData", 2)
        intent?.extras?.let {
            // The !! makes an extras bundle without a "be_caller" list throw instead of leaving
            // the list empty.
            beCallerList =
                it.getParcelableArrayList("be_caller")!!
        }
        DebugUtils.logI("refreshView22 :${beCallerList.size}", 2)
        if (beCallerList.isNotEmpty()) {
            DebugUtils.logI("refreshView11 :${beCallerList.size}", 2)
            // Name-only entries let refreshView show the callees before any avatar data arrives.
            for (item in beCallerList) {
                memberList.add(ContactResponse(name = item.name))
            }
            refreshView()
            if (MiriRenPS.externalConfig.showAvatarAndInvitation) {
                mViewModel.getAvatarList(beCallerList)
            }
        }
        // Ringing starts even when no callees were passed.
        playRingAndVibrate()
    }

    @CallSuper
    override fun initListener() {
        // Only a successful, non-empty result replaces memberList; failures and empty results keep
        // the name-only entries.
        mViewModel.getAvatarList().observe(
            this@BaseMakingCallActivity
        ) { uiState ->
            if (uiState.isSuccess && uiState.data != null && uiState.data!!.items.isNotEmpty()) {
                memberList.clear()
                memberList.addAll(uiState.data!!.items)
                refreshView()
            }
        }
        registerOnClickListener()
    }

    open fun registerOnClickListener() {
    }

    /**
     * Moves the state only from CallerConferenceStart to CallerLeiaAccountApply; in any other
     * state the call does nothing.
     */
    protected fun startMakingCall() {
        if (MiriRenPS.state == PSState.CallerConferenceStart) {
            MiriRenPS.instance.setState(PSState.CallerLeiaAccountApply)
        }
    }


    override fun onBackPressed() {
    }

    /**
     * 主动挂断通话
     */
    protected fun endMakingCall(permissions: Boolean = false) {
        DebugUtils.logI("endMakingCall,denied:$permissions")
        val errorMsg: String
        if (permissions) {
            errorMsg =
                LeiaBoxUtils.getContext()
                    .getString(R.string.exception_message_callee__permission_hangup)
            ErrorEventManager.sendErrorMessage(12010, errorMsg)
            EventManager.callStateCancelled(
                MiriRenPS.conferenceId, 11
            )
            CallEventCore.sendFailMessage(errorMsg)
        } else {
            errorMsg = LeiaBoxUtils.getContext().getString(R.string.exception_message_caller_hangup)
            ErrorEventManager.sendErrorMessage(12010, errorMsg)
            EventManager.callStateCancelled(
                MiriRenPS.conferenceId, 1
            )
            CallEventCore.sendFailMessage(errorMsg)
        }
        stopRingAndVibrate()
        // In these four setup states only the hangup flag is set; in any other state the cancel
        // code becomes terminate and the state moves to CallerConferenceCancel.
        if (MiriRenPS.state == PSState.CallerLeiaAccountLogin || MiriRenPS.state == PSState.CallerLeiaAccountApply || MiriRenPS.state == PSState.CallerConferenceApply || MiriRenPS.state == PSState.CallerConferenceAddMember) {
            MiriRenPS.conferenceConfig.isHangup = true //设置挂断标记
        } else {
            MiriRenPS.cancelCode = ConferenceUserState.ConferenceUserStateTerminate
            MiriRenPS.instance.setState(PSState.CallerConferenceCancel)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops ringing here only if finishCallActivity has not already set the flag.
        if (!isNeedClose) {
            isNeedClose = true
            stopRingAndVibrate()
        }
    }


    override fun finishCallActivity(endCall: Boolean) {
        if (isNeedClose) return
        isNeedClose = true
        // The IO block only writes the log; the Main block below does the finishing.
        launch { // all ui operate must run in mainThread
            withContext(Dispatchers.IO) {
                DebugUtils.logI("$TAG finishCallActivity", 1)
            }
            withContext(Dispatchers.Main) {
                // Looks up a BaseMakingCallActivity in the app stack, which may be another
                // instance than this one.
                val currentActivity: Activity? =
                    AppManager.getAppManager()
                        .isAssignableFromActivityExistsInStack(BaseMakingCallActivity::class.java)
                if (currentActivity != null) {
                    DebugUtils.logI(
                        "finishCallActivity " + currentActivity.javaClass.name,
                        1
                    )
                    if (AppManager.getAppManager().isActivityAlive(currentActivity)) {
                        if (currentActivity is BaseActivity) {
                            if (currentActivity.isMakingCallActivity()) {
                                // A resumed screen leaves through exitAnimation, which subclasses
                                // can override; a screen that is not resumed finishes directly.
                                if (currentActivity.isResume) {
                                    runOnUiThread {
                                        exitAnimation(currentActivity)
                                    }
                                } else {
                                    currentActivity.finish()
                                }
                            }
                        }
                    }
                } else {
                    XLog.e(TAG, "MakingCallActivity is not exist")
                }
            }
        }
    }

    /**
     * finish动画处理
     */
    open fun exitAnimation(activity: Activity) {
        activity.finish()
    }
}
