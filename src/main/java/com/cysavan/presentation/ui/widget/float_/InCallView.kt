package com.cysavan.presentation.ui.widget.float_

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.cysavan.hileiaps.manager.MiriRenPSManager

class InCallView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The layout id is read from MiriRenPSManager.WIDGET_CONFIG at construction time. If no
     * inflater is returned, the view stays empty.
     */
    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
        inflater?.inflate(MiriRenPSManager.WIDGET_CONFIG.inCallFloatResourceId, this)
    }
}
