/*
 * Image button that switches its background between a record drawable and a stop drawable read
 * from XML attributes: startRecord shows the stop drawable, and stopRecord shows the record one.
 */
package com.cysavan.presentation.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import com.cysavan.miriren.R

class RecordButton : AppCompatImageButton {
    /**
     * Resource ids, where 0 means the attribute was absent; in that case the background is never
     * changed for that state.
     */
    private var recordDrawable: Int = 0
    private var stopDrawable: Int = 0

    /**
     * Delegates with null attrs, so no attributes are read and no background is set.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs, defStyleAttr)
    }

    private fun init(attrs: AttributeSet?, defStyleAttr: Int) {
        if (attrs != null) {
            val a: TypedArray = getContext().theme
                .obtainStyledAttributes(attrs, R.styleable.RecordButton, defStyleAttr, 0)
            try {
                recordDrawable = a.getResourceId(R.styleable.RecordButton_record_drawable, recordDrawable);
                stopDrawable = a.getResourceId(R.styleable.RecordButton_stop_drawable, stopDrawable);
            } finally {
                a.recycle()
            }
        }
        if(recordDrawable!=0) {
            setBackgroundResource(recordDrawable);
            setAlpha(1.0f)
            // Each switch also resets alpha to full and enables the button.
            isEnabled = true
        }
    }

    fun startRecord() {
        if(stopDrawable!=0) {
            setBackgroundResource(stopDrawable);
            setAlpha(1.0f)
            isEnabled = true
        }
    }

    fun stopRecord() {
        if(recordDrawable!=0) {
            setBackgroundResource(recordDrawable);
            setAlpha(1.0f)
            isEnabled = true
        }
    }

}
