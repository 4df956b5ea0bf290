/*
 * Switches a floating window between focusable and non-focusable so that an EditText inside it can
 * get the soft keyboard. initInputMethod attaches a touch listener that calls openInputMethod on
 * press. openInputMethod makes the window found by tag focusable, then asks for the keyboard.
 * closedInputMethod sets the non-focusable flags again.
 */
package com.cysavan.hileiaps.floatview.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.cysavan.hileiaps.floatview.core.FloatingWindowManager

object InputMethodUtils {

    /**
     * 当输入框触发按下事件时，打开输入法
     */
    @SuppressLint("ClickableViewAccessibility")
    internal fun initInputMethod(editText: EditText, tag: String? = null) {
        editText.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                openInputMethod(editText, tag)
            }
            // Returning false leaves the event unconsumed, so the EditText still handles the touch
            // itself.
            false
        }
    }

    /**
     * 打开输入法
     *
     * @param editText 输入框
     * @param tag      标签
     */
    @JvmStatic
    @JvmOverloads
    fun openInputMethod(editText: EditText, tag: String? = null) {
        val helper = FloatingWindowManager.getHelper(tag)
        helper?.apply {
            // Setting the flags to only FLAG_NOT_TOUCH_MODAL drops FLAG_NOT_FOCUSABLE, so the
            // window can take input focus while outside touches still reach windows behind it.
            params.flags = FLAG_NOT_TOUCH_MODAL
            windowManager.updateViewLayout(frameLayout, params)
        }
        // The keyboard is requested 100 ms after the layout update. The request is made even when
        // no helper matches the tag.
        Handler(Looper.getMainLooper()).postDelayed({
            (editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(editText, 0)
        }, 100)
    }

    /**
     * 关闭输入法
     *
     * @param tag 标签
     */
    @JvmStatic
    @JvmOverloads
    fun closedInputMethod(tag: String? = null): Unit? =
        FloatingWindowManager.getHelper(tag)?.run {
            params.flags = FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCH_MODAL
            windowManager.updateViewLayout(frameLayout, params)
        }

}
