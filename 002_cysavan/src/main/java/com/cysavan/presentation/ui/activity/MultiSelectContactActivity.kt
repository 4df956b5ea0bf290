/*
 * Hosts a contact-selection fragment in landscape, and closes itself when the current conference
 * session reaches state 5. An event-bus observer is registered in initView and removed in
 * onDestroy, because observeForever is not bound to the activity lifecycle. While the fragment is
 * attached, back presses go to it.
 */
package com.cysavan.presentation.ui.activity

import android.content.pm.ActivityInfo

import androidx.lifecycle.Observer

import com.miriren.common.entity.proto.EntityOuterClass
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.fragment.SelectContactFragment
import com.cysavan.publiclib.livedatabus.LiveDataBus

class MultiSelectContactActivity : BaseActivity() {

    /**
     * Lazy, so setFragment and onBackPressed both use this one fragment instance.
     */
    private val mInviteContactFragment: SelectContactFragment by lazy {
        SelectContactFragment()
    }
    override var TAG = "MultiSelectContactActivity"
    override val layoutId = R.layout.activity_invite_call

    override fun initView() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // mSessionStateObserver is declared further down, but it is a lazy property, so it is
        // created here on first access.
        LiveDataBus.get("call_session_state_changed")
                .observeForever(mSessionStateObserver)
        setFragment()
    }

    override fun initData() {
    }

    //接收会话状态变化 用于挂断处理
    private inner class SessionStateDataObserver :
            Observer<EntityOuterClass.Entity.SessionStateInfo> {
        override fun onChanged(sessionStateInfo: EntityOuterClass.Entity.SessionStateInfo?) {
            sessionStateInfo?.let {
                // Other state values, or updates for a different session id, leave the screen
                // open.
                if (it.sessionState == 5
                        && MiriRenPS.conferenceConfig.mSessionId == it.sessionId) {
                    finish()
                }
            }
        }
    }

    private fun setFragment() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.fl_content, mInviteContactFragment)
        // commitAllowingStateLoss does not throw if the activity state has already been saved.
        fragmentTransaction.commitAllowingStateLoss()
    }


    private var isDestroy = false

    override fun onDestroy() {
        super.onDestroy()
        // The isDestroy flag makes removeObserver run at most once.
        if (!isDestroy) {
            isDestroy = true
            LiveDataBus.get("call_session_state_changed").removeObserver(
                    mSessionStateObserver)
        }
    }

    private val mSessionStateObserver by lazy(LazyThreadSafetyMode.NONE) {
        SessionStateDataObserver()
    }

    override fun onBackPressed() {
        // While the fragment is attached, the press is handed to it entirely and the activity
        // itself is not finished here.
        if (mInviteContactFragment.isAdded) {
            mInviteContactFragment.onBackPressed()
            return
        }
        super.onBackPressed()
    }

}
