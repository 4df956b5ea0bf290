// The views of layout activity_incall that CallingActivity uses by id, in place of the removed
// Kotlin Android Extensions plugin (see SyntheticViews). A type named in a comment is the one the layout
// holds; until that class is in the build the property has its nearest built superclass.
@file:Suppress("PackageDirectoryMismatch", "ObjectPropertyName")

package kotlinx.android.synthetic.main.activity_incall

import android.app.Activity
import android.widget.Chronometer
import android.widget.TextView
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.media.SlamLayout
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.viewpager.NoScrollViewPager
import kotlinx.android.synthetic.main.SyntheticViews

val Activity.view_pager get() = SyntheticViews.find<NoScrollViewPager>(this, R.id.view_pager)
val Activity.txt_hangup_tip get() = SyntheticViews.find<TextView>(this, R.id.txt_hangup_tip)
val Activity.txt_network_hint get() = SyntheticViews.find<TextView>(this, R.id.txt_network_hint)
val Activity.tv_device_toast get() = SyntheticViews.find<TextView>(this, R.id.tv_device_toast)
val Activity.chronometer_video get() = SyntheticViews.find<Chronometer>(this, R.id.chronometer_video)
val Activity.btn_hangup get() = SyntheticViews.find<HiAlphaImageButton>(this, R.id.btn_hangup)
val Activity.btn_mic get() = SyntheticViews.find<HiAlphaImageButton>(this, R.id.btn_mic)
val Activity.btn_opencamera get() = SyntheticViews.find<HiAlphaImageButton>(this, R.id.btn_opencamera)
val Activity.btn_reverse_camera get() = SyntheticViews.find<HiAlphaImageButton>(this, R.id.btn_reverse_camera)
val Activity.btn_reverse_flashlight get() = SyntheticViews.find<HiAlphaImageButton>(this, R.id.btn_reverse_flashlight)
val Activity.btn_speaker get() = SyntheticViews.find<HiAlphaImageButton>(this, R.id.btn_speaker)
val Activity.rl_slam get() = SyntheticViews.find<SlamLayout>(this, R.id.rl_slam)
