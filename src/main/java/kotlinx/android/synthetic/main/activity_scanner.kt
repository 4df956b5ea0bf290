// The views of layout activity_scanner that ScannerActivity uses by id, in place of the removed
// Kotlin Android Extensions plugin (see SyntheticViews). A type named in a comment is the one the layout
// holds; until that class is in the build the property has its nearest built superclass.
@file:Suppress("PackageDirectoryMismatch", "ObjectPropertyName")

package kotlinx.android.synthetic.main.activity_scanner

import android.app.Activity
import android.widget.ImageView
import com.cysavan.hileiaps.scanner.QRCodeView
import com.cysavan.miriren.R
import kotlinx.android.synthetic.main.SyntheticViews

val Activity.zxingView get() = SyntheticViews.find<QRCodeView>(this, R.id.zxingView)
val Activity.scanner_back get() = SyntheticViews.find<ImageView>(this, R.id.scanner_back)
