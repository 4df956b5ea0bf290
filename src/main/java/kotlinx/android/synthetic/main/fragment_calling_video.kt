// The views of layout fragment_calling_video that CallingVideoFragment (its layouts fragment_incall_video and fragment_incall_video_tablet) uses by id, in place of the removed
// Kotlin Android Extensions plugin (see SyntheticViews). A type named in a comment is the one the layout
// holds; until that class is in the build the property has its nearest built superclass.
@file:Suppress("PackageDirectoryMismatch", "ObjectPropertyName")

package kotlinx.android.synthetic.main.fragment_calling_video

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.media.SlamLayout
import com.cysavan.presentation.ui.widget.call.InCallView
import com.cysavan.presentation.ui.widget.media.PointerLayout
import com.cysavan.publiclib.widget.LoggerRecyclerView
import kotlinx.android.synthetic.main.SyntheticViews

val Fragment.recycler_view get() = SyntheticViews.find<RecyclerView>(this, R.id.recycler_view)
val Fragment.fl_incall_actionbar get() = SyntheticViews.find<FrameLayout>(this, R.id.fl_incall_actionbar)
val Fragment.tv_restore_screen get() = SyntheticViews.find<TextView>(this, R.id.tv_restore_screen)
val Fragment.log_recycler_view get() = SyntheticViews.find<LoggerRecyclerView>(this, R.id.log_recycler_view)
val Fragment.bg_end_mask get() = SyntheticViews.find<View>(this, R.id.bg_end_mask)
val Fragment.in_call_view get() = SyntheticViews.find<InCallView>(this, R.id.in_call_view)
val Fragment.cl_graffiti_layout get() = SyntheticViews.find<ConstraintLayout>(this, R.id.cl_graffiti_layout)
val Fragment.ly_graffiti get() = SyntheticViews.find<com.cysavan.presentation.ui.widget.media.GraffitiLayout>(this, R.id.ly_graffiti)
val Fragment.rl_pointer get() = SyntheticViews.find<PointerLayout>(this, R.id.rl_pointer)
val Fragment.rl_slam get() = SyntheticViews.find<SlamLayout>(this, R.id.rl_slam)
