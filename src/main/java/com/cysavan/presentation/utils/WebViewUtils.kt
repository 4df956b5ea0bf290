/*
 * Static helpers for a WebView: pausing and resuming it along with the process-wide timers,
 * applying fixed settings and a transparent look, tearing it down on the main thread, and checking
 * network state. Settings from readyWebView apply to later loads, and clearWebView ends the view's
 * use because it destroys it.
 */
package com.cysavan.presentation.utils

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView

import com.cysavan.presentation.ui.widget.FixedWebView
import com.cysavan.publiclib.utils.LeiaBoxUtils

object WebViewUtils {
    private val TAG: String = WebViewUtils::class.java.simpleName

    fun onPause(fixedWebView: WebView) {
        if (Build.VERSION.SDK_INT >= 11) {
            fixedWebView.onPause()
        }
        // pauseTimers acts on every WebView in the process, not just this one, so onResume must
        // call resumeTimers to undo it.
        fixedWebView.pauseTimers()
    }

    fun onResume(fixedWebView: WebView) {
        if (Build.VERSION.SDK_INT >= 11) {
            fixedWebView.onResume()
        }
        fixedWebView.resumeTimers()
    }

    fun snapshotWebView(fixedWebView: WebView) = Unit

    fun readyWebView(fixedWebView: FixedWebView) {
        val webSettings: WebSettings = fixedWebView.settings
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccess = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.domStorageEnabled = true
        webSettings.allowFileAccess = true
        webSettings.databaseEnabled = true
        webSettings.defaultTextEncodingName = "utf-8"

        // A fixed 100 percent text zoom keeps page text at its own size whatever the system font
        // scale is.
        webSettings.textZoom = 100
        webSettings.defaultFontSize = 16
        webSettings.minimumFontSize = 12

        // Color 0 is fully transparent, so whatever is behind the WebView shows through.
        fixedWebView.setBackgroundColor(0)
        fixedWebView.background.setAlpha(0)
        fixedWebView.setScrollContainer(false)
        fixedWebView.isVerticalScrollBarEnabled = false
        fixedWebView.isHorizontalScrollBarEnabled = false

        if (Build.VERSION.SDK_INT >= 19) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL)
        }
    }

    fun clearWebView(fixedWebView: WebView) {
        // Teardown is only done on the main thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return
        }
        fixedWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        fixedWebView.stopLoading()
        if (fixedWebView.handler != null) {
            fixedWebView.handler.removeCallbacksAndMessages(null)
        }

        // The view must sit in a ViewGroup parent here, because it is removed from that parent
        // before destroy is called.
        fixedWebView.removeAllViews()
        (fixedWebView.parent as ViewGroup).removeView(fixedWebView)

        fixedWebView.setWebChromeClient(null)
        fixedWebView.tag = null
        fixedWebView.clearHistory()
        fixedWebView.destroy()
    }

    fun checkNetwork(): Boolean {
        val connectivityManager = LeiaBoxUtils.getContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network this is null, which counts as not connected.
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }
}
