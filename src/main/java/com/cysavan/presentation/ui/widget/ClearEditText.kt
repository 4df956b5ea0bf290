/*
 * Keeps a clear icon in the right compound-drawable slot in step with focus and text: the text
 * watcher and the focus override both call updateClearButton, and onTouchEvent reads that same
 * slot to decide whether a lift over it empties the field.
 */
package com.cysavan.presentation.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

/**
 * An EditText with a clear button at its end, shown while it has focus and holds text; a tap on
 * the button empties it.
 */
class ClearEditText : AppCompatEditText {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val clearDrawable: Drawable? =
        ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)?.apply {
            // setCompoundDrawables draws with the bounds already set on the drawable, so they are
            // fixed here; with 14 px text the icon is 21 px square.
            val size = (textSize * 1.5f).toInt()
            setBounds(0, 0, size, size)
        }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = updateClearButton()
            override fun afterTextChanged(s: Editable?) {}
        })
        updateClearButton()
    }

    private fun updateClearButton() {
        val show = hasFocus() && !text.isNullOrEmpty()
        val d = compoundDrawables
        // The other three slots are passed back as they are, so only the right one is replaced.
        setCompoundDrawables(d[0], d[1], if (show) clearDrawable else null, d[3])
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: android.graphics.Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateClearButton()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val button = compoundDrawables[2]
        // The icon lies between the right padding and the total right padding, which adds the
        // drawable and its padding, so only a lift whose x falls there clears; the press before it
        // still goes to the base class.
        if (button != null && event.action == MotionEvent.ACTION_UP &&
            event.x >= width - totalPaddingRight && event.x <= width - paddingRight
        ) {
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
