/*
 * Shows the outgoing-call screen: one callee's avatar and name, or a two-column grid of avatars
 * when memberList holds more than one entry. An entry animation slides the grid in from above and
 * the hang-up button up from below the screen. The button is enabled and startMakingCall is
 * invoked only when that animation ends, so the call starts after it. Hang-up is refused with a
 * toast until MiriRenPS.state reaches CallerConferenceAddMember; after that it sends a "cancel" UI
 * event and calls endMakingCall. exitAnimation reverses the slide and finishes the given activity
 * when it completes.
 */
package com.cysavan.presentation.ui.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.UIEventManager
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.publiclib.utils.StringUtils
import com.cysavan.presentation.ui.adapter.GridSpaceItemDecoration
import com.cysavan.presentation.ui.adapter.MakingCallAdapter
import com.cysavan.presentation.utils.ColorUtils
import com.cysavan.publiclib.utils.DensityUtil
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import com.cysavan.publiclib.utils.ScreenUtils
import com.cysavan.publiclib.widget.interpolator.FastOutLinearInInterpolator
import com.cysavan.publiclib.widget.interpolator.FastOutSlowInInterpolator

import kotlinx.android.synthetic.main.activity_making_call.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MakingCallActivity : BaseMakingCallActivity() {

    override var TAG = "MakingCallActivity"
    override fun getLayoutId() = R.layout.activity_making_call
    private var screenHeight = 0f
    private lateinit var mMakingCallAdapter: MakingCallAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val size = ScreenUtils.getScreenSize(applicationContext);
        // Takes the larger screen dimension, so the button starts fully off-screen in either
        // orientation; for example, a 1080 x 1920 screen gives 1920.
        screenHeight = (if (size[0] > size[1]) size[0] else size[1]).toFloat()
    }

    override fun initView() {
        // Two columns, with spacing values given in dp and converted to pixels for the item
        // decoration.
        avatar_container.layoutManager = GridLayoutManager(this, 2)
        mMakingCallAdapter = MakingCallAdapter()
        avatar_container.adapter = mMakingCallAdapter
        avatar_container.addItemDecoration(GridSpaceItemDecoration(2,
                DensityUtil.dp2px(this, 20f),
                DensityUtil.dp2px(this, 10f)))
        launch {
            // Runs enterAnimation on the main thread whatever dispatcher the launch uses, since
            // views and animators must be touched there.
            withContext(Dispatchers.Main) {
                enterAnimation()
            }
        }
    }

    override fun initData() {
        super.initData()
        DebugUtils.logI("refreshView  initData", 2)
    }

    override fun registerOnClickListener() {
        voip_call_hangup.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // PSState values are compared by declaration order, so every state declared before
                // CallerConferenceAddMember blocks hang-up.
                if (MiriRenPS.state < PSState.CallerConferenceAddMember) {
                    ToastUtils.show(getString(R.string.wait_for_conference))
                    return
                }
                // Disabled at once, so a repeated tap cannot send a second cancel event.
                voip_call_hangup.isEnabled = false
                UIEventManager.callUIEvent("cancel")
                endMakingCall()
            }
        })
    }

    override fun refreshView() {
        DebugUtils.logI("refreshView:${memberList.size}", 1)
        // More than one member switches to the grid; otherwise the single-avatar layout shows the
        // first member.
        if (memberList.size > 1) {
            avatar_layout.visibility = View.GONE
            avatar_container.visibility = View.VISIBLE
            mMakingCallAdapter.setNewInstance(memberList)
        } else {
            avatar_layout.visibility = View.VISIBLE
            avatar_container.visibility = View.GONE
            refreshView(memberList[0])
        }
    }

    @SuppressLint("Range")
    private fun refreshView(contact: ContactResponse? = null) {
        DebugUtils.logI("refreshView:${contact?.name}")
        contact?.run {
            if (!ExtUtils.isNullString(avatar)) {
                if (StringUtils.isUrl(avatar)) {
                    GlideUtil.loadAvatar(HiGlideApp.with(this@MakingCallActivity), img_avatar, avatar, R.drawable.default_portrait)
                } else {
                    if (!ExtUtils.isNullString(bgColor)) {
                        // Color.parseColor throws on a string it cannot parse; the onFailure
                        // branch then draws the seed with its default color.
                        runCatching {
                            img_avatar.setTextSeed(avatar, Color.parseColor(ColorUtils.getARGBColor(bgColor)))
                        }.onFailure {
                            img_avatar.setTextSeed(avatar)
                        }
                    } else {
                        img_avatar.setTextSeed(avatar)
                    }
                }
            } else {
                if (!ExtUtils.isNullString(bgColor)) {
                    runCatching {
                        img_avatar.setTextSeed(name, Color.parseColor(ColorUtils.getARGBColor(bgColor)))
                    }.onFailure {
                        img_avatar.setTextSeed(name)
                    }
                } else {
                    img_avatar.setTextSeed(name)
                }
            }
            txt_contact_name.text = name
        }
    }

    fun enterAnimation() {
        // The grid starts 1000 px above its resting place, and the button starts screenHeight
        // below its own.
        val translationY = ObjectAnimator.ofFloat(avatar_container, "translationY", -1000f, 0f)
        val translationYAlpha = ObjectAnimator.ofFloat(voip_call_hangup, "translationY", screenHeight, 0f)
        val animatorSet = AnimatorSet()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
                voip_call_hangup.isEnabled = false
            }

            // The call is only started here, so an animation that never ends never starts the
            // call.
            override fun onAnimationEnd(animation: Animator) {
                voip_call_hangup.isEnabled = true
                startMakingCall()
            }
        })
        animatorSet.duration = 1000
        animatorSet.interpolator = FastOutSlowInInterpolator()
        animatorSet.playTogether(translationY, translationYAlpha)
        animatorSet.start()
    }


    override fun exitAnimation(activity: Activity) {

        val array = IntArray(2)
        avatar_container.getLocationOnScreen(array)
        // Screen top of the grid plus its height; for example, top 300 and height 600 gives 900,
        // and moving by -900 puts the grid's bottom edge at the screen top.
        val avatarStartY = array[1] + avatar_container.height

        val translationY = ObjectAnimator.ofFloat(avatar_container, "translationY", 0f, -avatarStartY.toFloat())
        val translationYAlpha = ObjectAnimator.ofFloat(voip_call_hangup, "translationY", 0f, screenHeight)
        val animatorSet = AnimatorSet()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
                voip_call_hangup.isEnabled = false
            }

            override fun onAnimationEnd(animation: Animator) {
                // The activity passed in is finished, which need not be this one.
                activity.finish()
            }
        })
        animatorSet.duration = 800
        animatorSet.interpolator = FastOutLinearInInterpolator()
        animatorSet.playTogether(translationY, translationYAlpha)
        animatorSet.start()
    }

}
