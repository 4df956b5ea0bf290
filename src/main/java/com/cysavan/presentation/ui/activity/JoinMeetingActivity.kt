/*
 * Runs the entry and exit screens of joining a meeting: the avatar block slides down into view,
 * and the join call starts only once that slide ends. refreshWaitingView fills the avatar and the
 * contact name. A URL avatar is loaded as an image; otherwise a text seed is drawn, coloured by
 * the contact's background colour when it parses. exitAnimation slides the block up off the screen
 * and finishes the given activity when it stops.
 */
package com.cysavan.presentation.ui.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Color
import android.os.Bundle

import androidx.constraintlayout.widget.ConstraintLayout

import com.cysavan.miriren.R
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.publiclib.utils.StringUtils
import com.cysavan.presentation.utils.ColorUtils
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.utils.ScreenUtils
import com.cysavan.publiclib.widget.NiceImageView
import com.cysavan.publiclib.widget.interpolator.FastOutLinearInInterpolator
import com.cysavan.publiclib.widget.interpolator.FastOutSlowInInterpolator

import kotlinx.android.synthetic.main.activity_join_meeting.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class JoinMeetingActivity : BaseJoinMeetingActivity() {
    override var TAG: String = "JoinMeetingActivity"
    private var screenHeight = 0f

    override fun getLayoutId(): Int {
        return R.layout.activity_join_meeting
    }

    /**
     * Stores the longer of the two screen dimensions, so the value is the same in portrait and
     * landscape.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val screenSize = ScreenUtils.getScreenSize(applicationContext)
        screenHeight =
            if (screenSize[0] > screenSize[1]) screenSize[0].toFloat() else screenSize[1].toFloat()
    }

    override fun initView() {
        super.initView()
        // withContext moves the animation to the main thread, because views may only be animated
        // there.
        launch {
            withContext(Dispatchers.Main) {
                enterAnimation()
            }
        }
    }

    /**
     * A non-URL avatar string becomes the text seed; with no avatar at all, the display name is
     * the seed.
     */
    override fun refreshWaitingView(name: String, contact: ContactResponse) {
        if (!ExtUtils.isNullString(contact.avatar)) {
            if (StringUtils.isUrl(contact.avatar)) {
                // default_portrait is the drawable Glide falls back to when the image is missing.
                GlideUtil.loadAvatar(
                    HiGlideApp.with(this), img_avatar, contact.avatar,
                    R.drawable.default_portrait
                )
            } else {
                if (!ExtUtils.isNullString(contact.bgColor)) {
                    // Fall back to the default seed color if the background color can't be parsed
                    runCatching {
                        img_avatar.setTextSeed(
                            contact.avatar,
                            Color.parseColor(ColorUtils.getARGBColor(contact.bgColor))
                        )
                    }.onFailure {
                        img_avatar.setTextSeed(contact.avatar)
                    }
                } else {
                    img_avatar.setTextSeed(contact.avatar)
                }
            }
        } else {
            if (!ExtUtils.isNullString(contact.bgColor)) {
                // Color.parseColor throws IllegalArgumentException on a malformed colour, which
                // runCatching turns into the plain name seed.
                runCatching {
                    img_avatar.setTextSeed(name, Color.parseColor(ColorUtils.getARGBColor(contact.bgColor)))
                }.onFailure {
                    img_avatar.setTextSeed(name)
                }
            } else {
                img_avatar.setTextSeed(name)
            }
        }
        txt_contact_name.text = name
    }

    fun enterAnimation() {
        // Starts the block 1000 px above its laid-out place and slides it down to its resting
        // position at zero offset.
        val slideIn: ObjectAnimator =
            ObjectAnimator.ofFloat(avatar_layout, "translationY", -1000f, 0f)

        val animSet = AnimatorSet()
        animSet.duration = 500
        animSet.interpolator = FastOutSlowInInterpolator()
        animSet.playTogether(slideIn)
        animSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // Android also calls onAnimationEnd after cancel(), so a cancelled slide still starts
            // the join.
            override fun onAnimationEnd(animation: Animator) {
                txt_connection_hint.text = getString(R.string.join_meeting)
                startJoinCall()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animSet.start()
    }

    override fun exitAnimation(activity: Activity) {
        val location = IntArray(2)
        avatar_layout.getLocationOnScreen(location)
        // If the top is at y=400 and the height is 300, the offset is 700. The top then lands at
        // -300 and the bottom at 0, just off the screen's top edge.
        val avatarStartTranslationY = location[1] + avatar_layout.height;
        val slideOut = ObjectAnimator.ofFloat(avatar_layout, "translationY", 0f, -avatarStartTranslationY.toFloat())

        val set = AnimatorSet()
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // The activity is finished here, not when the slide starts, so the slide-out can
                // be seen before the screen closes.
                activity.finish()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        set.duration = 500
        set.interpolator = FastOutLinearInInterpolator()
        set.playTogether(slideOut)
        set.start()
    }
}
