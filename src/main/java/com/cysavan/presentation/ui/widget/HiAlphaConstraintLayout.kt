/*
 * ConstraintLayout that forwards pressed and enabled changes to a QMUIAlphaViewHelper, and turns
 * on the alpha change for press and for disable in every constructor.
 */
package com.cysavan.presentation.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.cysavan.presentation.utils.QMUIAlphaViewHelper

class HiAlphaConstraintLayout : ConstraintLayout {
    /**
     * A null context throws here through the !! before the layout is built.
     */
    constructor(context: Context?) : super(context!!) {
        setChangeAlphaWhenPress(true)
        setChangeAlphaWhenDisable(true)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        setChangeAlphaWhenPress(true)
        setChangeAlphaWhenDisable(true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr) {
        setChangeAlphaWhenPress(true)
        setChangeAlphaWhenDisable(true)
    }

    /**
     * Although it is declared after the constructors, this initializer runs right after the super
     * call and before each constructor body, so the helper those bodies create is kept.
     */
    private var mAlphaViewHelper: QMUIAlphaViewHelper? = null
    /**
     * Creates the helper on first use and reuses it afterwards.
     */
    private fun getAlphaViewHelper(): QMUIAlphaViewHelper {
        if (mAlphaViewHelper == null) {
            mAlphaViewHelper = QMUIAlphaViewHelper(this)
        }
        return mAlphaViewHelper!!
    }

    override fun setPressed(pressed: Boolean) {
        // The base state is updated first, then the helper is told the new value.
        super.setPressed(pressed)
        getAlphaViewHelper().onPressedChanged(this, pressed)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        getAlphaViewHelper().onEnabledChanged(this, enabled)
    }

    /**
     * 点击时半透明
     */
    private fun setChangeAlphaWhenPress(changeAlphaWhenPress: Boolean) {
        getAlphaViewHelper().setChangeAlphaWhenPress(changeAlphaWhenPress)
    }

    /**
     * 禁用时半透明
     */
    private fun setChangeAlphaWhenDisable(changeAlphaWhenDisable: Boolean) {
        getAlphaViewHelper().setChangeAlphaWhenDisable(changeAlphaWhenDisable)
    }
}
