/*
 * Click handler that toggles the color chooser panel between visible and gone.
 */
package com.cysavan.presentation.ui.widget.media

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.cysavan.miriren.R
import com.cysavan.publiclib.utils.OnMultiClickListener

internal class ColorLayoutToggleClickListener(val slamLayout: SlamLayout) : OnMultiClickListener() {

    override fun onMultiClick(v: View?) {
        // Any state other than VISIBLE, including INVISIBLE, leads to VISIBLE, so a hidden panel
        // always opens on the next click.
        if (slamLayout.findViewById<ConstraintLayout>(R.id.rl_color).visibility == View.VISIBLE) {
            slamLayout.findViewById<ConstraintLayout>(R.id.rl_color).visibility = View.GONE
        } else {
            slamLayout.findViewById<ConstraintLayout>(R.id.rl_color).visibility = View.VISIBLE
        }
    }
}
