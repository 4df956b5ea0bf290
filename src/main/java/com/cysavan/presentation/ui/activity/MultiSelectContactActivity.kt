/*
 * Hosts a contact-selection fragment in landscape and closes itself when the current call session
 * ends. initView adds the fragment and registers an observer on the session-state bus channel with
 * observeForever, which is not tied to the lifecycle, so onDestroy has to remove it. Back presses
 * go to the fragment while it is attached.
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
import kotlin.LazyThreadSafetyMode

class MultiSelectContactActivity : BaseActivity() {

    override var TAG: String = "MultiSelectContactActivity"

    private val mInviteContactFragment by lazy {
        SelectContactFragment.newInstance()
    }
    /**
     * One instance is created and reused, so the removeObserver call in onDestroy matches the
     * observer that initView registered.
     */
    private val mSessionStateObserver: SessionStateDataObserver by lazy(LazyThreadSafetyMode.NONE) {
        SessionStateDataObserver()
    }

    override fun getLayoutId(): Int = R.layout.activity_invite_call

    override fun initView() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        LiveDataBus.get("call_session_state_changed")
            .observeForever(mSessionStateObserver)
        setFragment()
    }

    override fun initData() {
    }

    private inner class SessionStateDataObserver : Observer<EntityOuterClass.Entity.SessionStateInfo?> {
        override fun onChanged(sessionStateInfo: EntityOuterClass.Entity.SessionStateInfo?) {
            // Null updates are ignored, and only an ended state whose session id matches the
            // current conference finishes the screen, so another session ending leaves it open.
            sessionStateInfo?.apply {
                // 5: the session has ended
                if (sessionState == 5 &&
                    MiriRenPS.conferenceConfig.mSessionId == sessionId
                ) {
                    finish()
                }
            }

        }

    }

    private fun setFragment() {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        transaction.add(R.id.fl_content, mInviteContactFragment)
        // Committing while allowing state loss avoids an exception if the activity state is
        // already saved, but the add may then be lost on restore.
        transaction.commitAllowingStateLoss()
    }

    private var isDestroy: Boolean = false

    override fun onDestroy() {
        super.onDestroy()
        if (!isDestroy) {
            isDestroy = true
            LiveDataBus.get("call_session_state_changed")
                .removeObserver(mSessionStateObserver)
        }
    }

    override fun onBackPressed() {
        if (mInviteContactFragment.isAdded) {
            mInviteContactFragment.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

}
