/*
 * Shows a full-screen bottom popup, inflated from pop_choose_image, with two option rows and a
 * cancel row, each reporting through CallBack. showPopupWindow dims the host activity window to
 * half alpha before showing. The dismiss override puts the alpha back to 1, so whichever way the
 * popup closes, the dim is undone. The text setters can change the rows after construction, since
 * the listeners only look up views by id.
 */
package com.cysavan.presentation.ui.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import com.cysavan.miriren.R

class SelectPicPopupWindow (context: Activity, private val callBack: CallBack) : PopupWindow(context) {

    lateinit var mContext: Activity

    init {
        init(context)
    }

    private fun init(context: Activity) {
        mContext = context
        val inflater = LayoutInflater.from(context)
        contentView = inflater.inflate(R.layout.pop_choose_image, null)

        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isTouchable = true
        isFocusable = false
        isOutsideTouchable = false
        animationStyle = R.style.popDialogTheme

        // The colour is an ARGB value with zero alpha, so the popup adds no visible fill over the
        // dimmed activity.
        val dw = ColorDrawable(0x00ffffff)
        this.setBackgroundDrawable(dw)

        // Each row dismisses before calling back, so the dim is lifted before the callback runs.
        contentView.findViewById<TextView>(R.id.pop_tv_cancel).setOnClickListener {
            dismiss()
            callBack.onClickCancel()
        }

        contentView.findViewById<TextView>(R.id.pop_tv_first).setOnClickListener {
            dismiss()
            callBack.onClickFirst()
        }
        contentView.findViewById<TextView>(R.id.pop_tv_second).setOnClickListener {
            dismiss()
            callBack.onClickSecond()
        }
    }


    fun setFirstText(string: String) {
        contentView.findViewById<TextView>(R.id.pop_tv_first).text = string
    }

    fun setSecondText(string: String) {
        contentView.findViewById<TextView>(R.id.pop_tv_second).text = string
    }

    fun setFirstTextColor(color: Int) {
        contentView.findViewById<TextView>(R.id.pop_tv_first).setTextColor(color)
    }

    fun setFirstTextSize(size: Float) {
        contentView.findViewById<TextView>(R.id.pop_tv_first).textSize = size
    }

    fun setSecondTextColor(colorStr: String) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as
        // "#12".
        val color = Color.parseColor(colorStr)
        contentView.findViewById<TextView>(R.id.pop_tv_second).setTextColor(color)

    }

    override fun dismiss() {
        // Restoring alpha here also covers dismissals that do not come from the three rows.
        backgroundAlpha(mContext, 1f)
        super.dismiss()
    }

    private fun backgroundAlpha(context: Activity, bgAlpha: Float) {
        // The window attributes must be reassigned for the changed alpha to take effect.
        val lp = context.window.attributes;
        lp.alpha = bgAlpha;
        context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.window.attributes = lp;
    }

    fun showPopupWindow(parent: View?) {
        // A null parent returns without dimming. A popup that is already showing is neither dimmed
        // again nor re-shown.
        parent?: return
        if (!isShowing) {
            backgroundAlpha(mContext, 0.5f)
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    interface CallBack {
        fun onClickFirst()
        fun onClickSecond()
        fun onClickCancel()
    }
}
