/*
 * Wraps FloatingWindowManager in a fluent builder: each setter writes one field of the Builder's
 * FloatConfig, and show hands that config to FloatingWindowManager.create. The companion's static
 * calls find a window by its tag, and a null tag means the manager's default tag.
 */
package com.cysavan.hileiaps.floatview

import android.content.Context
import android.view.View
import com.cysavan.hileiaps.floatview.core.FloatConfig
import com.cysavan.hileiaps.floatview.core.FloatingWindowManager
import com.cysavan.hileiaps.floatview.enums.ShowPattern
import com.cysavan.hileiaps.floatview.enums.SidePattern
import com.cysavan.hileiaps.floatview.interfaces.OnInvokeView

/** Floating windows: `CysavanFloat.with(context).setLayout(view).setTag(tag).show()`, dismissed by tag. */
class CysavanFloat {

    class Builder(private val context: Context) {
        private val config = FloatConfig()

        fun setShowPattern(showPattern: ShowPattern) = apply { config.showPattern = showPattern }
        fun setSidePattern(sidePattern: SidePattern) = apply { config.sidePattern = sidePattern }
        fun setMirrorX(mirrorX: Boolean) = apply { config.mirrorX = mirrorX }
        fun setDragEnable(dragEnable: Boolean) = apply { config.dragEnable = dragEnable }
        fun setLocation(x: Int, y: Int) = apply { config.locationX = x; config.locationY = y }
        fun setTag(tag: String?) = apply { config.tag = tag }

        /**
         * If layoutView is also set, it takes precedence over this id, because the window inflates
         * layoutId only when layoutView is null.
         */
        @JvmOverloads
        fun setLayout(layoutId: Int, invokeView: OnInvokeView? = null) = apply {
            config.layoutId = layoutId
            config.invokeView = invokeView
        }

        @JvmOverloads
        fun setLayout(layoutView: View, invokeView: OnInvokeView? = null) = apply {
            config.layoutView = layoutView
            config.invokeView = invokeView
        }

        /**
         * Does nothing if a window with the same tag is already registered, so dismiss that tag
         * first to rebuild it.
         */
        fun show() = FloatingWindowManager.create(context, config)
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = Builder(context)

        @JvmStatic
        @JvmOverloads
        fun dismiss(tag: String? = null) = FloatingWindowManager.dismiss(tag)

        /**
         * Returns false both when no window has this tag and when its FrameLayout is not shown.
         */
        @JvmStatic
        @JvmOverloads
        fun isShow(tag: String? = null): Boolean = FloatingWindowManager.getHelper(tag)?.frameLayout?.isShown == true

        @JvmStatic
        @JvmOverloads
        fun updateGravity(tag: String? = null) = FloatingWindowManager.getHelper(tag)?.updateGravity()
    }
}
