/*
 * Click handler that closes the soft keyboard through EmoticonsKeyboardUtils, using the fragment's
 * host activity and ignoring which view was clicked.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View

import com.cysavan.publiclib.utils.EmoticonsKeyboardUtils
import com.cysavan.publiclib.utils.OnMultiClickListener

internal class CloseKeyboardClickListener(
    private val fragment: SelectContactFragment
) : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        EmoticonsKeyboardUtils.closeSoftKeyboard(fragment.activity)
    }
}
