/*
 * WebView subclass that adjusts construction and teardown by API level. The constructor may swap
 * the context through getFixedContext, the init block removes a named JavaScript interface on API
 * 11 to 16, and isInit marks when construction has finished. destroy hides the view, clears its
 * own children and the parent's children, and clears a static config callback by reflection below
 * API 19. Only after those steps does it call the WebView destroy.
 */
package com.cysavan.presentation.ui.widget

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebView
import java.lang.reflect.Field
import java.lang.reflect.Method

open class FixedWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(getFixedContext(context), attrs) {
    /**
     * Stays false while the WebView constructor runs, because this initializer and the init block
     * run after it. Until then, destroy and clearHistory skip the superclass call.
     */
    private var isInit = false

    @TargetApi(11)
    private fun removeSearchBoxJavaBridge(): Boolean {
        // HONEYCOMB up to, but not including, JELLY_BEAN_MR1 means API 11 through 16; outside that
        // range nothing is removed and the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                // The method is found and invoked by reflection; any failure is printed and
                // reported as false.
                val method: Method = this.javaClass.getMethod("removeJavascriptInterface", *arrayOf<Class<*>>(
                    String::class.java
                ))
                method.invoke(this, *arrayOf<Any>("searchBoxJavaBridge_"))
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
            return true
        }
        return false
    }

    /**
     * @brief Destroy the internal state of the WebView. This method should be called
     * after the WebView has been removed from the view system. No other methods
     * may be called on a WebView after destroy.
     */
    override fun destroy() {
        setVisibility(View.GONE)
        removeAllViewsInLayout()
        // Removes every child of the parent, not only this WebView, so the WebView leaves the view
        // tree before destroy.
        fixedStillAttached()
        releaseConfigCallback()
        if (isInit) {
            super.destroy()
        }
    }

    /**
     * @brief Clear the back/forward list.
     */
    override fun clearHistory() {
        if (isInit) {
            super.clearHistory()
        }
    }

    /**
     * 谷歌内核功能不可用
     * If it is a WebView kernel issue, the message will display WebView load failed, ...
     */
    private fun isWebViewPackageException(e: Throwable): Pair<Boolean, String> {
        val tc = if (e.cause == null) e.toString() else e.cause.toString()
        val stackTrace = Log.getStackTraceString(e)
        return if (stackTrace.contains("android.content.pm.PackageManager\$NameNotFoundException")
            || stackTrace.contains("java.lang.RuntimeException: Cannot load WebView")
            || stackTrace.contains(
                "android.webkit.WebViewFactory\$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed"
            )
        ) {
            Pair(true, "WebView load failed, $tc")
        } else Pair(false, tc)
    }

    private fun releaseConfigCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            try {
                // Below API 16 the static field is reached by walking field types:
                // WebView.mWebViewCore, then its type's mBrowserFrame, then that type's
                // sConfigCallback.
                var field: Field = WebView::class.java.getDeclaredField("mWebViewCore")
                field = field.type.getDeclaredField("mBrowserFrame")
                field = field.type.getDeclaredField("sConfigCallback")
                field.isAccessible = true
                // A null receiver sets the static field; missing fields or denied access are
                // silently ignored.
                field[null] = null
            } catch (e: NoSuchFieldException) {
            } catch (e: IllegalAccessException) {
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                // On API 16 to 18, BrowserFrame is loaded by name and its static sConfigCallback
                // is cleared directly; on 19 and above nothing is done.
                val sConfigCallback: Field? = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback")
                if (sConfigCallback != null) {
                    sConfigCallback.isAccessible = true
                    sConfigCallback[null] = null
                }
            } catch (e: NoSuchFieldException) {
            } catch (e: ClassNotFoundException) {
            } catch (e: IllegalAccessException) {
            }
        }
    }

    private fun fixedStillAttached() {
        //fixed still attached bug
        val parent: ViewParent? = this.getParent()
        if (parent != null) {
            if (parent is ViewGroup) {
                val mWebViewContainer: ViewGroup = getParent() as ViewGroup
                mWebViewContainer.removeAllViewsInLayout()
            }
        }
    }

    /**
     * *** WebView内存泄漏 ***
     */
    companion object {
        const val TAG: String = "LollipopFixedWebView"
        fun getFixedContext(context: Context): Context {
            // True only on API 21 and 22; there the given context is replaced with one built from
            // an empty Configuration.
            return if (isLollipopWebViewBug()) {
                context.createConfigurationContext(Configuration())
            } else {
                context
            }
        }

        private fun isLollipopWebViewBug(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        }
    }

    init {
        removeSearchBoxJavaBridge()
        isInit = true
    }
}
