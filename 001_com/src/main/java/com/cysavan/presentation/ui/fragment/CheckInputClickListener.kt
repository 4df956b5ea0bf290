/*
 * Click handler that reads the external-number field, removes every space, and passes that text to
 * the fragment's checkInput, but only when checkInputRational returns true.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View

import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.ClearEditText
import com.cysavan.publiclib.utils.OnMultiClickListener

internal class CheckInputClickListener(
    private val fragment: SelectContactFragment
) : OnMultiClickListener() {
    override fun onMultiClick(v: View?) {
        if (fragment.checkInputRational()) {
            fragment.checkInput(
                fragment.requireView().findViewById<ClearEditText>(R.id.editText_external).text.toString()
                    .replace(" ", "")
            )
        }
    }
}
