/*
 * Drives an incoming-call screen. onCreate stores the longer screen side, and initData then picks
 * one of two paths. On the auto-answer path the avatar slides in and answerComingCall runs when
 * that slide ends. Otherwise the device rings and vibrates, the inviting hint shows, and the
 * avatar and button bar slide in. The buttons raise "decline" or "accept" UI events,
 * refreshComingView fills the avatar and name from the contact, and exitAnimation slides
 * everything off before finishing the given activity. screenHeight is the one field shared between
 * these methods: onCreate writes it, and the enter and exit animations read it.
 */
package com.cysavan.presentation.ui.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.event.UIEventManager
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.publiclib.utils.StringUtils
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.utils.ColorUtils
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.utils.OnMultiClickListener
import com.cysavan.publiclib.utils.ScreenUtils
import com.cysavan.publiclib.widget.NiceImageView
import com.cysavan.publiclib.widget.interpolator.FastOutLinearInInterpolator
import com.cysavan.publiclib.widget.interpolator.FastOutSlowInInterpolator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ComingCallActivity : BaseComingCallActivity() {
    /**
     * Longer screen dimension in pixels, used as the off-screen distance for the button bar; it
     * stays 0 until onCreate assigns it.
     */
    private var screenHeight: Float = 0f

    override fun getLayoutId() = R.layout.activity_coming_call

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("BgStart", "ComingCallActivity onCreate")
        val screenSize = ScreenUtils.getScreenSize(applicationContext)
        // Taking the larger side keeps the slide distance full-screen in either orientation; for
        // example, a size of [1080, 2340] gives 2340.
        screenHeight = if (screenSize[0] > screenSize[1]) {
            screenSize[0].toFloat()
        } else {
            screenSize[1].toFloat()
        }
    }

    override fun initData() {
        super.initData()
        launch {
            // Runs on the main dispatcher because the branch changes views and starts animators.
            withContext(Dispatchers.Main) {
                // Auto-answer needs both the SDK flag and the conference's autoAnswer value equal
                // to "1"; any other value takes the ringing path.
                if (MiriRenPS.sdkConfig.autoAnswerEnabled &&
                    MiriRenPS.conferenceConfig.currentConference.autoAnswer == "1") {
                    enterAutoAnimation()
                } else {
                    playRingAndVibrate(true)
                    updateCallHint(R.string.voip_video_call_inviting)
                    enterAnimation()
                }
            }

        }
    }
    internal fun updateCallHint(@StringRes hintTextId: Int) {
        XLog.i(TAG, "updateCallHint: ")
        // A zero id leaves the current hint unchanged instead of looking up a resource.
        if (hintTextId != 0) {
            findViewById<TextView>(R.id.txt_connection_hint).text = getString(hintTextId)
        }
    }

    override fun registerOnClickListener() {
        findViewById<HiAlphaImageButton>(R.id.voip_call_hangup).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Both buttons are disabled before the event is raised, so the same screen cannot
                // send both decline and accept.
                findViewById<HiAlphaImageButton>(R.id.voip_call_answer).isEnabled = false
                findViewById<HiAlphaImageButton>(R.id.voip_call_hangup).isEnabled = false
                UIEventManager.callUIEvent("decline")
                hungUpComingCall()
            }
        })

        findViewById<HiAlphaImageButton>(R.id.voip_call_answer).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // The buttons stay disabled during the 500 ms accept animation; answerComingCall
                // is deferred until that animation ends.
                findViewById<HiAlphaImageButton>(R.id.voip_call_hangup).isEnabled = false
                findViewById<HiAlphaImageButton>(R.id.voip_call_answer).isEnabled = false
                UIEventManager.callUIEvent("accept")
                enterCallAnimation()
            }
        })
    }

    override fun refreshComingView(name: String, contact: ContactResponse?) {
        //头像显示为图片或者颜色
        if (contact != null) {
            // The avatar is chosen in this order: a URL image, then the avatar text with an
            // optional background colour, then the name with an optional colour. A null contact
            // always falls back to the name.
            if (!ExtUtils.isNullString(contact.avatar)) {
                // Remote avatars load through Glide, with default_portrait as the placeholder.
                if (StringUtils.isUrl(contact.avatar)) {
                    // 网络图片
                    GlideUtil.loadAvatar(HiGlideApp.with(this), findViewById<NiceImageView>(R.id.img_avatar), contact.avatar, R.drawable.default_portrait)
                } else {
                    if(!ExtUtils.isNullString(contact.bgColor)){
                        // If converting or parsing bgColor throws (Color.parseColor rejects
                        // unknown colour strings), the seed is set again without a colour.
                        runCatching {
                            findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(contact.avatar,Color.parseColor(ColorUtils.getARGBColor(contact.bgColor)))
                        }.onFailure {
                            findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(contact.avatar)
                        }
                    }else{
                        findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(contact.avatar)
                    }
                }
            } else {
                // With no avatar, the caller's name becomes the text seed.
                if(!ExtUtils.isNullString(contact.bgColor)){
                    runCatching {
                        findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(name,Color.parseColor(ColorUtils.getARGBColor(contact.bgColor)))
                    }.onFailure {
                        findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(name)
                    }
                }else{
                    findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(name)
                }
            }
        } else {
            findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(name)
        }

        // The name label is set whichever avatar branch ran.
        findViewById<TextView>(R.id.txt_contact_name).text = name

    }


    private fun enterCallAnimation() {
        val location = IntArray(2)
        findViewById<HiAlphaImageButton>(R.id.voip_call_hangup).getLocationOnScreen(location)
        // Screen-space x coordinate of the hang-up button's centre; location is reused for the
        // answer button next.
        val hangUpCenterX = location[0] + findViewById<HiAlphaImageButton>(R.id.voip_call_hangup).width / 2
        findViewById<HiAlphaImageButton>(R.id.voip_call_answer).getLocationOnScreen(location)
        val answerCenterX = location[0] + findViewById<HiAlphaImageButton>(R.id.voip_call_answer).width / 2

        // Each button moves to half the bar's width minus its own screen centre. For example, with
        // a 1080-wide bar and centres at 270 and 810, hang-up shifts +270 and answer shifts -270,
        // so both meet at 540.
        val hangUpTranslationX = ObjectAnimator.ofFloat(findViewById<HiAlphaImageButton>(R.id.voip_call_hangup), "translationX", 0f, (findViewById<ConstraintLayout>(R.id.voip_operation).width / 2 - hangUpCenterX).toFloat())
        val answerTranslationX = ObjectAnimator.ofFloat(findViewById<HiAlphaImageButton>(R.id.voip_call_answer), "translationX", 0f, (findViewById<ConstraintLayout>(R.id.voip_operation).width / 2 - answerCenterX).toFloat())
        val hangUpAlpha = ObjectAnimator.ofFloat(findViewById<HiAlphaImageButton>(R.id.voip_call_hangup), "alpha", 1f, 0f)
        val answerAlpha = ObjectAnimator.ofFloat(findViewById<HiAlphaImageButton>(R.id.voip_call_answer), "alpha", 1f, 0f)

        val animatorSet = AnimatorSet()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
            // Android also calls onAnimationEnd after a cancel, so answerComingCall runs in that
            // case too.
            override fun onAnimationEnd(animation: Animator) {
                findViewById<TextView>(R.id.txt_connection_hint).text = getString(R.string.join_meeting)
                answerComingCall()
            }
        })
        animatorSet.duration = 500L
        animatorSet.interpolator = FastOutLinearInInterpolator()
        // The slide and fade run together over one 500 ms duration.
        animatorSet.playTogether(hangUpTranslationX, answerTranslationX, hangUpAlpha, answerAlpha)
        animatorSet.start()
    }

    internal fun enterAnimation() {
        // The bar is made visible here because the auto path sets it to GONE.
        findViewById<ConstraintLayout>(R.id.voip_operation).visibility = View.VISIBLE
        // 头像区移动到顶部
        val avatarTranslationX = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.avatar_layout), "translationY", -1000f, 0f)
        // 操作区从底部移入
        val operateAreaTranslationY = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.voip_operation), "translationY", screenHeight, 0f)

        // Both parts run together for 800 ms. The avatar starts 1000 px above its place, and the
        // bar starts screenHeight px below its place.
        val animatorSet = AnimatorSet()
        animatorSet.duration = 800L
        animatorSet.interpolator = com.cysavan.publiclib.widget.interpolator.FastOutSlowInInterpolator()
        animatorSet.playTogether(avatarTranslationX, operateAreaTranslationY)
        animatorSet.start()
    }

    override fun exitAnimation(activity: Activity) {
        val location = IntArray(2)
        findViewById<ConstraintLayout>(R.id.avatar_layout).getLocationOnScreen(location)
        // The avatar's top y plus its height. Moving up by this much puts its bottom edge at the
        // screen's top; for example, a top of 200 and a height of 600 give -800.
        val avatarStartTranslationY = location[1] + findViewById<ConstraintLayout>(R.id.avatar_layout).height
        // 头像区内容移动到顶部(这里需要减去头部高度)
        val avatarTranslationX = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.avatar_layout), "translationY", 0f, -avatarStartTranslationY.toFloat())
        // 操作区移动到底部
        val operateAreaTranslationY = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.voip_operation), "translationY", 0f, screenHeight)
        // Both views slide out together over 500 ms; the activity finishes only when the set ends.
        val animatorSet = AnimatorSet()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // Finishes the activity that was passed in, which need not be this one.
                activity.finish()
            }
        })
        animatorSet.duration = 500L
        animatorSet.interpolator = FastOutLinearInInterpolator()
        animatorSet.playTogether(avatarTranslationX, operateAreaTranslationY)
        animatorSet.start()
    }

    internal fun enterAutoAnimation() {
        // The answer and hang-up bar is hidden because the call is answered without user input.
        findViewById<ConstraintLayout>(R.id.voip_operation).visibility = View.GONE
        // 头像区移动到顶部
        val avatarTranslationX = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.avatar_layout), "translationY", -1000f, 0f)
        val animatorSet = AnimatorSet()
        animatorSet.duration = 800L
        animatorSet.interpolator = com.cysavan.publiclib.widget.interpolator.FastOutSlowInInterpolator()
        animatorSet.playTogether(avatarTranslationX)
        // As on the accept path, the hint changes and answerComingCall runs only after the 800 ms
        // avatar slide ends.
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                findViewById<TextView>(R.id.txt_connection_hint).text = getString(R.string.join_meeting)
                answerComingCall()
            }
        })
        animatorSet.start()
    }
}
