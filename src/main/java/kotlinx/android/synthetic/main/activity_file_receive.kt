// The views of layout activity_file_receive that FileReceiveActivity uses by id, in place of the removed
// Kotlin Android Extensions plugin (see SyntheticViews). A type named in a comment is the one the layout
// holds; until that class is in the build the property has its nearest built superclass.
@file:Suppress("PackageDirectoryMismatch", "ObjectPropertyName")

package kotlinx.android.synthetic.main.activity_file_receive

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cysavan.miriren.R
import kotlinx.android.synthetic.main.SyntheticViews

val Activity.tvToolbarTitle get() = SyntheticViews.find<TextView>(this, R.id.tvToolbarTitle)
val Activity.ivToolbarNavigation get() = SyntheticViews.find<ImageView>(this, R.id.ivToolbarNavigation)
val Activity.swipe_fresh get() = SyntheticViews.find<SwipeRefreshLayout>(this, R.id.swipe_fresh)
val Activity.rc_view get() = SyntheticViews.find<RecyclerView>(this, R.id.rc_view)
val Activity.empty_view get() = SyntheticViews.find<TextView>(this, R.id.empty_view)
