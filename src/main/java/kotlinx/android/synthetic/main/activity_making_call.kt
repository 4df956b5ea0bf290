// The views of layout activity_making_call that MakingCallActivity uses by id, in place of the removed
// Kotlin Android Extensions plugin (see SyntheticViews). A type named in a comment is the one the layout
// holds; until that class is in the build the property has its nearest built superclass.
@file:Suppress("PackageDirectoryMismatch", "ObjectPropertyName")

package kotlinx.android.synthetic.main.activity_making_call

import android.app.Activity
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.publiclib.widget.NiceImageView
import kotlinx.android.synthetic.main.SyntheticViews

val Activity.avatar_layout get() = SyntheticViews.find<ConstraintLayout>(this, R.id.avatar_layout)
val Activity.img_avatar get() = SyntheticViews.find<NiceImageView>(this, R.id.img_avatar)
val Activity.txt_contact_name get() = SyntheticViews.find<TextView>(this, R.id.txt_contact_name)
val Activity.avatar_container get() = SyntheticViews.find<RecyclerView>(this, R.id.avatar_container)
val Activity.voip_call_hangup get() = SyntheticViews.find<HiAlphaImageButton>(this, R.id.voip_call_hangup)
