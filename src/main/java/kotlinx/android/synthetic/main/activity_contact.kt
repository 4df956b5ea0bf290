// The views of layout activity_contact that ContactActivity uses by id, in place of the removed
// Kotlin Android Extensions plugin (see SyntheticViews). A type named in a comment is the one the layout
// holds; until that class is in the build the property has its nearest built superclass.
@file:Suppress("PackageDirectoryMismatch", "ObjectPropertyName")

package kotlinx.android.synthetic.main.activity_contact

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cysavan.miriren.R
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.android.synthetic.main.SyntheticViews

val Activity.tv_back get() = SyntheticViews.find<TextView>(this, R.id.tv_back)
val Activity.tv_search get() = SyntheticViews.find<TextView>(this, R.id.tv_search)
val Activity.swipeRefresh get() = SyntheticViews.find<SwipeRefreshLayout>(this, R.id.swipeRefresh)
val Activity.fl_contact get() = SyntheticViews.find<FrameLayout>(this, R.id.fl_contact)
val Activity.rv_contact get() = SyntheticViews.find<SwipeRecyclerView>(this, R.id.rv_contact)
