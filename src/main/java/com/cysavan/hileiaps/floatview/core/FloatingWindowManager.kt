/*
 * Builds and tracks floating windows. FloatingWindowManager.create turns a FloatConfig into a
 * FloatingWindowHelper. The helper's createWindow fills the layout params, wraps the content view
 * in a FrameLayout, installs drag handling and adds the result to the WindowManager. Only after
 * that is the helper stored in windowMap under its tag, and later lookups, visibility changes and
 * dismissal all go through that map.
 */
package com.cysavan.hileiaps.floatview.core

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.cysavan.hileiaps.floatview.enums.ShowPattern
import com.cysavan.hileiaps.floatview.enums.SidePattern
import com.cysavan.hileiaps.floatview.interfaces.OnInvokeView
import java.util.concurrent.ConcurrentHashMap

/** What a floating window is made of and how it behaves. */
class FloatConfig(
    var tag: String? = null,
    var layoutView: View? = null,
    var layoutId: Int = 0,
    var invokeView: OnInvokeView? = null,
    var showPattern: ShowPattern = ShowPattern.CURRENT_ACTIVITY,
    var sidePattern: SidePattern = SidePattern.DEFAULT,
    var mirrorX: Boolean = false,
    var dragEnable: Boolean = true,
    var locationX: Int = 0,
    var locationY: Int = 0,
    var needShow: Boolean = true,
    val filterSet: MutableSet<String> = mutableSetOf(),
)

/** One floating window: its view in a FrameLayout added to the WindowManager. */
class FloatingWindowHelper(val context: Context, val config: FloatConfig) {
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * Kept for the window's lifetime: dragging and updateGravity change these same params and pass
     * them back to updateViewLayout.
     */
    val params = WindowManager.LayoutParams()
    lateinit var frameLayout: FrameLayout

    @SuppressLint("ClickableViewAccessibility")
    fun createWindow() {
        // An Activity context gets an application window bound to its decor view's token. Any
        // other context needs an overlay type: TYPE_APPLICATION_OVERLAY from API 26, and
        // TYPE_PHONE before that.
        params.type = when {
            context is Activity -> WindowManager.LayoutParams.TYPE_APPLICATION
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else -> @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
        }
        if (context is Activity) params.token = context.window.decorView.windowToken
        params.format = PixelFormat.RGBA_8888
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        // With mirrorX the gravity is END, so x is measured from the right edge, and the drag
        // handler negates dx so the window still follows the finger.
        params.gravity = Gravity.TOP or if (config.mirrorX) Gravity.END else Gravity.START
        params.x = config.locationX
        params.y = config.locationY
        frameLayout = FrameLayout(context)
        val view = config.layoutView ?: View.inflate(context, config.layoutId, null)
        (view.parent as? FrameLayout)?.removeView(view)
        frameLayout.addView(view)
        config.invokeView?.invoke(view)
        var lastX = 0f
        var lastY = 0f
        // Each MOVE adds the raw pointer delta since the previous event. For example, rawX going
        // from 100 to 130 adds 30 to x, or subtracts 30 with mirrorX. UP hands off to
        // updateGravity.
        frameLayout.setOnTouchListener { _, event ->
            if (!config.dragEnable) return@setOnTouchListener false
            when (event.action) {
                MotionEvent.ACTION_DOWN -> { lastX = event.rawX; lastY = event.rawY }
                MotionEvent.ACTION_MOVE -> {
                    val dx = (event.rawX - lastX).toInt()
                    params.x += if (config.mirrorX) -dx else dx
                    params.y += (event.rawY - lastY).toInt()
                    lastX = event.rawX; lastY = event.rawY
                    windowManager.updateViewLayout(frameLayout, params)
                }
                MotionEvent.ACTION_UP -> updateGravity()
            }
            true
        }
        windowManager.addView(frameLayout, params)
    }

    /** RESULT_SIDE moves the window to the nearer side edge. */
    fun updateGravity() {
        if (config.sidePattern != SidePattern.RESULT_SIDE) return
        val screenWidth = context.resources.displayMetrics.widthPixels
        // Compares the window's centre with the screen's centre. On a screen 1080 wide, a window
        // 200 wide at x 300 has its centre at 400, which is below 540, so x becomes 0. At x 500
        // the centre is 600, so x becomes 880.
        params.x = if (params.x + frameLayout.width / 2 < screenWidth / 2) 0 else screenWidth - frameLayout.width
        windowManager.updateViewLayout(frameLayout, params)
    }

    fun setVisible(visible: Boolean) {
        frameLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun remove() {
        runCatching { windowManager.removeViewImmediate(frameLayout) }
    }
}

/** The floating windows that are showing, by tag. */
object FloatingWindowManager {
    private const val DEFAULT_TAG = "default"
    val windowMap = ConcurrentHashMap<String, FloatingWindowHelper>()

    fun create(context: Context, config: FloatConfig) {
        val tag = config.tag ?: DEFAULT_TAG
        // If the tag already exists, create does nothing and the new config is discarded.
        if (windowMap.containsKey(tag)) return
        val helper = FloatingWindowHelper(context, config)
        helper.createWindow()
        windowMap[tag] = helper
    }

    fun getHelper(tag: String?): FloatingWindowHelper? = windowMap[tag ?: DEFAULT_TAG]

    fun dismiss(tag: String?, force: Boolean = false) {
        windowMap.remove(tag ?: DEFAULT_TAG)?.remove()
    }

    fun visible(isShow: Boolean, tag: String?) {
        getHelper(tag)?.setVisible(isShow)
    }
}
