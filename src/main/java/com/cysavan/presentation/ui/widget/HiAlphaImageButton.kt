package com.cysavan.presentation.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import com.cysavan.presentation.utils.QMUIAlphaViewHelper

/**
 * An image button that turns half transparent while pressed or disabled.
 */
open class HiAlphaImageButton : AppCompatImageButton {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var mAlphaViewHelper: QMUIAlphaViewHelper? = null

    // The super constructor may set the states before the field exists, so the helper is made on
    // first use.
    private fun alphaViewHelper(): QMUIAlphaViewHelper {
        if (mAlphaViewHelper == null) mAlphaViewHelper = QMUIAlphaViewHelper(this)
        return mAlphaViewHelper!!
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        alphaViewHelper().onPressedChanged(this, pressed)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alphaViewHelper().onEnabledChanged(this, enabled)
    }
}
